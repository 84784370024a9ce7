/*
 * A top-level category with id, name and count strings and a list of its UserLabel subcategories;
 * Serializable with serialVersionUID 1.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;
import java.util.List;

public class UserLabelBig implements Serializable {
    private static final long serialVersionUID = 1L;
    public String FtypeName;
    public String FtypeId;
    public String Count;
    public List<UserLabel> Stype;
}
