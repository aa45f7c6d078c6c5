/*
 * Stand-in for the maker's adsmedia service facade (not served by any registry): written from
 * this project's callers only.
 */
package com.zennerix.adsmedia.facade.model.appentrance;

import lombok.Data;

/**
 * A position's entrance URL and the domain its host may be replaced with.
 */
@Data
public class AppEntranceUrlVO {

    private String normal;

    private String domain;
}
