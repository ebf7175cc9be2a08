/*
 * Contract mapping one URL string to one string result, or an array of URLs to an array of
 * results.
 */
package com.garvirel.commons.beans.http;

public interface IBHttpClient {

	public String execute(String currentUrl) throws Exception;

	public String[] execute(String[] currentUrls) throws Exception;
}
