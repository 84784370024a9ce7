/*
 * Describes one book with public fields, some holding server values and others local state such as
 * a native file path and two delete flags. It implements Serializable, so instances can go through
 * Java serialization.
 */
package com.evrotia.bookv4.been;

import java.io.Serializable;

public class BookInfo implements Serializable {
    /**
     * The serialVersionUID is fixed, so changing this constant makes objects serialized with the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 8666561754786625537L;
    public String BookName;
    public int BookId;
    public String Attribution;
    public String Author;
    public String Wordsum;
    public String Detail;
    public String Wapallcollect;
    public String Wapallhit;
    public String CollectTime;
    public String SubmitTime;
    public String Webface;
    public int Status;
    public String recommend;
    public String recommend2;
    public String currentMenu;
    public int order;
    public String NewMenu;
    public String FtypeName;
    public int free_web_max_menu_id;
    public String MaxMenuTime;
    public int MaxMenuId;
    public int IsNewUpdate;
    public int IsNewMenuVip;
    public boolean IsNewMenuHasOrder;
    public String unReadInfo;

    public String addTime;

    public String nativeFilePath;

    public boolean isDelete;
    public boolean isDeleteUpdate;

}
