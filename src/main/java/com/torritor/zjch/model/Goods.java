package com.torritor.zjch.model;

import java.io.Serializable;

/**
 * Holds one product as it is shown in lists and draw records. The counts are ints, while price and
 * every date are plain strings, shown as received. Serializable lets a Goods object travel as an
 * Intent extra.
 */
public class Goods implements Serializable {
    private long id;
    /**
     * ChouRecordAdapter shows chouCount as the number of tickets used, in the format "使用奖券：N张".
     * For example, 3 gives "使用奖券：3张".
     */
    private int count, chouCount, attendCount;
    /**
     * chouDate is displayed exactly as stored. url is the image address passed to Imageloader.
     */
    private String name, origin, price, url, description, tags, chouDate;
    private boolean recommend, favor;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getChouCount() { return chouCount; }
    public void setChouCount(int chouCount) { this.chouCount = chouCount; }
    public int getAttendCount() { return attendCount; }
    public void setAttendCount(int attendCount) { this.attendCount = attendCount; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getTags() { return tags; }
    public void setTags(String tags) { this.tags = tags; }
    public String getChouDate() { return chouDate; }
    public void setChouDate(String chouDate) { this.chouDate = chouDate; }
    public boolean isRecommend() { return recommend; }
    public void setRecommend(boolean recommend) { this.recommend = recommend; }
    public boolean isFavor() { return favor; }
    public void setFavor(boolean favor) { this.favor = favor; }
}
