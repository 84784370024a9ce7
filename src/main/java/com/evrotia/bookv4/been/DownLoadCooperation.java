/*
 * Holds name, id, img, money and url strings, and is Serializable with a fixed serialVersionUID so
 * that instances can be serialized.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

public class DownLoadCooperation implements Serializable {
    private static final long serialVersionUID = 5501195203391169786L;
    public String name;
    public String id;
    public String img;
    public String money;
    public String url;
}
