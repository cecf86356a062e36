/*
 * Holds the parameters of a media request: mode, url, format, watermark, id, two size strings,
 * width, height and three Boolean switches, each with a getter and setter. The nested Mode enum
 * pairs constants with lowercase strings, but the mode field is a plain String, so nothing here
 * ties a stored mode to one of those values.
 */
package com.elvovik.peoplbrain.bean;

public class MediaGet {

  /**
   * Construct a default MediaGet.
   */
  public MediaGet() {
  }

  /**
   * Each constant carries its own lowercase text, read through getValue; for example
   * DIAPO_TRASH.getValue() gives "diapo_trash", while name() would give "DIAPO_TRASH".
   */
  public enum Mode {
    AVATAR("avatar"),
      DIAPO("diapo"),
      DIAPO_TRASH("diapo_trash"),
      ADS("ads"),
      INFOS("infos"),
      BLOG("blog"),
      BLOG_POST("blog_post"),
      CATEGORIES("categories");
    private final String value;

    Mode(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * Stored as free text, so a Mode constant's text has to be passed in through Mode.X.getValue()
   * when setting it.
   */
  private String mode;
  private String url;
  private String format;
  private String watermark;
  private Long id;
  private String size;
  private String msize;
  /**
   * Nullable wrappers, so an absent width or height reads as null rather than zero.
   */
  private Integer width;
  private Integer height;
  private Boolean crop;
  private Boolean redirect;
  private Boolean task;

  public Boolean getCrop() {
    return this.crop;
  }

  public String getFormat() {
    return this.format;
  }

  public Integer getHeight() {
    return this.height;
  }

  public Long getId() {
    return this.id;
  }

  public String getMode() {
    return this.mode;
  }

  public String getMsize() {
    return this.msize;
  }

  public Boolean getRedirect() {
    return this.redirect;
  }

  public String getSize() {
    return this.size;
  }

  public Boolean getTask() {
    return this.task;
  }

  public String getUrl() {
    return this.url;
  }

  public String getWatermark() {
    return this.watermark;
  }

  public Integer getWidth() {
    return this.width;
  }

  public void setCrop(final Boolean crop) {
    this.crop = crop;
  }

  public void setFormat(final String format) {
    this.format = format;
  }

  public void setHeight(final Integer height) {
    this.height = height;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public void setMode(final String mode) {
    this.mode = mode;
  }

  public void setMsize(final String msize) {
    this.msize = msize;
  }

  public void setRedirect(final Boolean redirect) {
    this.redirect = redirect;
  }

  public void setSize(final String size) {
    this.size = size;
  }

  public void setTask(final Boolean task) {
    this.task = task;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public void setWatermark(final String watermark) {
    this.watermark = watermark;
  }

  public void setWidth(final Integer width) {
    this.width = width;
  }

}
