/*
 * Holds one frequent address as a row of t_frequentAddress, with each field bound by the xUtils
 * annotations to a column of the same name. The class has only getters, so its fields are filled
 * reflectively: by the xUtils database reader, or by Gson in JsonParser.parseAddressMessage, which
 * maps the server keys onto these field names.
 */
package com.db.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 常用地址（家、公司）。字段名与服务器字段相同；id 是服务器的地址 id。
 * addressType: "0" 公司, "1" 家。
 */
@Table(name = "t_frequentAddress")
public class FrequentAddress implements Serializable {
    /**
     * The server id is the primary key and is not generated locally, so two objects with the same
     * id share one key in the table.
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "addressType")
    private String addressType;
    @Column(name = "addressTitle")
    private String addressTitle;
    @Column(name = "addressSnippet")
    private String addressSnippet;
    /**
     * The coordinates are primitive doubles, so a key that Gson does not find leaves them at 0.0
     * and never null.
     */
    @Column(name = "addressLatitude")
    private double addressLatitude;
    @Column(name = "addressLongitude")
    private double addressLongitude;

    public FrequentAddress() {
    }

    public String getId() {
        return id;
    }

    public String getAddressType() {
        return addressType;
    }

    public String getAddressTitle() {
        return addressTitle;
    }

    public String getAddressSnippet() {
        return addressSnippet;
    }

    public double getAddressLatitude() {
        return addressLatitude;
    }

    public double getAddressLongitude() {
        return addressLongitude;
    }

    @Override
    public String toString() {
        return "FrequentAddress{" +
                "id='" + id + '\'' +
                ", addressType='" + addressType + '\'' +
                ", addressTitle='" + addressTitle + '\'' +
                ", addressSnippet='" + addressSnippet + '\'' +
                ", addressLatitude=" + addressLatitude +
                ", addressLongitude=" + addressLongitude +
                '}';
    }
}
