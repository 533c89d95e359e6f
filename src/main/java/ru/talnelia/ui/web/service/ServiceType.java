/*
 * Services that WebViewActivity and ServiceWebFragment choose titles, captions and pages from.
 */
package ru.talnelia.ui.web.service;

public enum ServiceType {
    AUTO_TAX,
    HOME_TAX,
	GROUND_TAX,
	GET_INN
}
