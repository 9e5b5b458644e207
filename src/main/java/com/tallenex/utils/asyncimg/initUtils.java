/*
 * Builds a fresh default category for the current user and inserts it into the local database on
 * every call.
 */
package com.tallenex.utils.asyncimg;

import android.content.Context;

import com.telririo.database.telriRioDatabase;
import com.tallenex.data.Category;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.utils.Setting;

import java.util.Date;

public class initUtils {

    private Context context = null;
    private DatabaseRobot db;

    public initUtils(Context context) {
        this.context = context;
        db = new DatabaseRobot(telriRioDatabase.getInstance());
    }

    public void initDefaultCategory() {
        Category category = new Category();
        // 未登录用户使用固定的默认分类ID
        if (Setting.USER_ID == 0)
            category.cat_id = -1119L;
        else
            category.cat_id = Setting.DEFAULT_CATEGORY_ID;
        category.name = "默认分类";
        category.privacy = 0;
        // One Date for both fields, so the creation and update times are identical.
        Date d = new Date();
        category.create_time = d;
        category.update_time = d;
        category.user_id = Setting.USER_ID;
        // 0 matches WebApi.DELETED_STATUS_NO, so the category starts out not deleted.
        category.deleted = 0;
        db.getDB().insertCate(category);
    }
}
