/*
 * Fetches the bodies of URLs with HTTP GET through a Commons HttpClient built by init. init must
 * run before either execute method, since the client field stays null until then. The
 * multi-threaded connection manager lets one client serve concurrent callers, and circular
 * redirects are allowed.
 */
package com.garvirel.commons.beans.http;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;

public class BHttpClientImpl
  implements IBHttpClient
{
  private String login = "";
  private String password = "";

  private HttpClient httpClient = null;

  public void init() {
    this.httpClient = new HttpClient(
      new MultiThreadedHttpConnectionManager());

    this.httpClient.getParams().setParameter(
      HttpClientParams.ALLOW_CIRCULAR_REDIRECTS, 
      Boolean.TRUE);
  }

  public String execute(String currentUrl)
    throws Exception
  {
    HttpMethod httpMethod = new GetMethod(currentUrl);

    this.httpClient.executeMethod(httpMethod);

    return httpMethod.getResponseBodyAsString();
  }

  /**
   * Requests the URLs one after another, putting each body at the same index as its URL. An
   * exception on any URL aborts the call with no partial result, and each body is returned
   * whatever its status code.
   */
  public String[] execute(String[] currentUrls) throws Exception {
    String[] result = new String[currentUrls.length];

    HttpMethod httpMethod = null;
    int resultIndex = 0;
    for (String url : currentUrls) {
      httpMethod = new GetMethod(url);
      this.httpClient.executeMethod(httpMethod);
      result[resultIndex++] = httpMethod.getResponseBodyAsString();
    }
    return result;
  }

  public String getLogin() {
    return this.login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public String getPassword() {
    return this.password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
