package com.valvonix.cppcc.bean;

import java.util.List;

/**
 * User list response; string getters return "" instead of null, so callers need not null-check
 * them. getData() can still be null.
 */
public class UserListBean
{

    private String code;
    private String msg;

    private List<DataBean> data;

    public String getCode()
    {
        return code == null ? "" : code;
    }

    public String getMsg()
    {
        return msg == null ? "" : msg;
    }

    /**
     * The list is returned as held, not copied, so ticking rows through it changes this bean.
     */
    public List<DataBean> getData()
    {
        return data;
    }

    /**
     * One user; select is not sent by the server and marks the row as ticked.
     */
    public static class DataBean
    {
        private String id;
        private String ry_id;
        private String name;
        private String portrait;

        /**
         * This is the only setter; every field from the server stays as parsed.
         */
        private boolean select;

        public String getId()
        {
            return id == null ? "" : id;
        }

        public String getRy_id()
        {
            return ry_id == null ? "" : ry_id;
        }

        public String getName()
        {
            return name == null ? "" : name;
        }

        public String getPortrait()
        {
            return portrait == null ? "" : portrait;
        }

        public boolean isSelect()
        {
            return select;
        }

        public void setSelect(boolean select)
        {
            this.select = select;
        }
    }
}
