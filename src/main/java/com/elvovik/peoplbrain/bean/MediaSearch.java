package com.elvovik.peoplbrain.bean;

/**
 * <p>Title : MediaSearch.</p>
 * <p>Description : Class to handle the request params of a media search.</p>
 * <p>
 *      Params :</p>
 *      url      (String) : the media url
 *      type     (String) : the media type
 */
public class MediaSearch {

  /**
   * Construct a default MediaSearch.
   */
  public MediaSearch() {
  }

  /**
   * Both fields start null and are stored without checks. An empty url or type is kept as given.
   */
  private String url;
  private String type;

  /**
   * @return String the type
   */
  public String getType() {
    return this.type;
  }

  /**
   * @return String the url
   */
  public String getUrl() {
    return this.url;
  }

  /**
   * @param type the type
   */
  public void setType(final String type) {
    this.type = type;
  }

  /**
   * @param url the url
   */
  public void setUrl(final String url) {
    this.url = url;
  }

}
