/*
 * Plain holder of a name, a sale count as text, and a hot flag.
 */
package com.alterex.eagle.model;

public class PackageGridListBean {
    public String name;
    public String saleNum;
    public boolean isHot;
}
