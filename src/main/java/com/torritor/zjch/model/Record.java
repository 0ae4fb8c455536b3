/*
 * Holds one record with an id, a code, a date, a post code, an int status, a buy flag and the
 * related Address and Goods. The code given here assigns no meaning to the status values.
 */
package com.torritor.zjch.model;

public class Record {
    private long id;
    private String code, date, postCode;
    private int status;
    private boolean buy;
    /**
     * The address and goods are whole objects, not ids, so a Record carries everything needed to
     * display them.
     */
    private Address address;
    private Goods goods;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean isBuy() { return buy; }
    public void setBuy(boolean buy) { this.buy = buy; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public Goods getGoods() { return goods; }
    public void setGoods(Goods goods) { this.goods = goods; }
}
