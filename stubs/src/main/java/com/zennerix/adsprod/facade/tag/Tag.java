/*
 * Stand-in for the maker's adsprod facade (not served by any registry): written from this
 * project's callers only.
 */
package com.zennerix.adsprod.facade.tag;

import lombok.Data;

/**
 * A ticket's tag.
 */
@Data
public class Tag {

    private String code;
}
