/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.media;

import lombok.Data;

/**
 * A media (app) and the RTB it trades through (1 = Kuaishou).
 */
@Data
public class MediaProvider {

    private Byte rtbType;
}
