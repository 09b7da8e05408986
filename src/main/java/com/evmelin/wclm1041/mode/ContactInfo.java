/*
 * A plain mutable holder for one contact's name, number and sorting data, plus one boolean display
 * flag. Each field is reached through its own accessor, except phoneAera, which has only a getter.
 */
package com.evmelin.wclm1041.mode;

/** A phone contact as the lists show it. */
public class ContactInfo {

    private String name;
    private String phone1;
    private String pinYin;
    private String sortKey;
    private String phoneAera;
    /**
     * Starts false for each new instance, and only setShowCallItem changes it.
     */
    private boolean showCallItem = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getPhoneAera() {
        return phoneAera;
    }

    public boolean isShowCallItem() {
        return showCallItem;
    }

    public void setShowCallItem(boolean showCallItem) {
        this.showCallItem = showCallItem;
    }
}
