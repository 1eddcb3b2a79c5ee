/*
 * Holds the reply of a group-info request: a status code, a message, and a data block with two ids
 * (id and group_id), the group name, the creator, the creation time and joins. Every String getter
 * turns null into an empty string, so callers can compare or show values without null checks; only
 * getData can return null. PARongCloudIM treats code "1" with non-null data as success and passes
 * group_id and group_name to CommUtils.refreshGroupInfo.
 */
package com.valvonix.cppcc.bean;

public class GroupInfoBean
{

    private String code;
    private String msg;

    /**
     * Not defaulted like the strings: it is null when the reply carried no data, so callers must
     * check it.
     */
    private DataBean data;

    public String getCode()
    {
        return code == null ? "" : code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getMsg()
    {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public DataBean getData()
    {
        return data;
    }

    public void setData(DataBean data)
    {
        this.data = data;
    }

    public static class DataBean
    {
        private String id;
        private String group_id;
        private String group_name;
        private String create_time;
        private String create_user_id;

        /**
         * Kept as one raw string; nothing here splits it into members.
         */
        private String joins;

        public String getId()
        {
            return id == null ? "" : id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getGroup_id()
        {
            return group_id == null ? "" : group_id;
        }

        public void setGroup_id(String group_id)
        {
            this.group_id = group_id;
        }

        public String getGroup_name()
        {
            return group_name == null ? "" : group_name;
        }

        public void setGroup_name(String group_name)
        {
            this.group_name = group_name;
        }

        public String getCreate_time()
        {
            return create_time == null ? "" : create_time;
        }

        public void setCreate_time(String create_time)
        {
            this.create_time = create_time;
        }

        public String getCreate_user_id()
        {
            return create_user_id == null ? "" : create_user_id;
        }

        public void setCreate_user_id(String create_user_id)
        {
            this.create_user_id = create_user_id;
        }

        public String getJoins()
        {
            return joins == null ? "" : joins;
        }

        public void setJoins(String joins)
        {
            this.joins = joins;
        }
    }
}
