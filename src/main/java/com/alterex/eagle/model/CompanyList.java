/*
 * Holds a list of companies with meta and references blocks; each company has contact details,
 * address, content text and an untyped location.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * Description: 企业列表
 */

public class CompanyList extends BaseViewModel{

    public MetaBean meta;
    public List<?> references;
    public List<ItemsBean> items;

    public static class MetaBean {
    }

    public static class ItemsBean extends BaseViewModel{
        public int id;
        public int created_at;
        public int updated_at;
        public String name;
        public String slogon;
        public String address;
        public String type;
        public String email;
        public String phone;
        /**
         * Declared as Object, so its runtime type depends on how the bean is filled.
         */
        public Object location;
        public String contact_person;
        public String contact_phone;
        public String content;
    }
}
