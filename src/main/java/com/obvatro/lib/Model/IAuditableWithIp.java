package com.obvatro.lib.Model;

/**
 * An auditable model object that also records the client host name or IP.
 */
public interface IAuditableWithIp extends IAuditable {

    public String getCreateIp();

    public void setCreateIp(String createIp);

    public String getUpdateIp();

    public void setUpdateIp(String updateIp);
}
