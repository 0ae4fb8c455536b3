/*
 * Holds one contact address: an id, the contact name and phone, and the province, city, district
 * and street parts, which are kept as separate strings.
 */
package com.torritor.zjch.model;

import java.io.Serializable;

/**
 * Serializable lets an Address be put in an Intent or Bundle as an extra.
 */
public class Address implements Serializable {
    private long id;
    /**
     * AddressAdapter joins provice, city, district and address in that order into one line.
     */
    private String name, tel, provice, city, district, address;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public String getProvice() { return provice; }
    public void setProvice(String provice) { this.provice = provice; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
