package com.obvatro.lib.Model;

import java.util.Date;

/**
 * A model object that records who created and last updated it, and when (see
 * ModelObject.setAuditFields).
 */
public interface IAuditable {

    public Date getCreateDate();

    public void setCreateDate(Date createDate);

    public String getCreateUser();

    public void setCreateUser(String createUser);

    public Date getUpdateDate();

    public void setUpdateDate(Date updateDate);

    public String getUpdateUser();

    public void setUpdateUser(String updateUser);
}
