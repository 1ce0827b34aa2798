/*
 * Maps rows of the section table through ORMLite, with an integer primary key in sectionid, a
 * name, and a required Chapter reference stored by its id in the chapterid column.
 */
package com.syrira.sos.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "section")
public class Section {

    @DatabaseField(id = true, columnName = "sectionid")
    private int _sectionid;

    @DatabaseField(columnName = "name")
    private String _name;

    /**
     * Only the Chapter's id is written, and canBeNull = false means a chapter must be set before a
     * section is saved.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = CHAPTER_ID_FIELD_NAME)
    private Chapter chapter;

    public static final String CHAPTER_ID_FIELD_NAME = "chapterid";

    public void setSectionid(int sectionid) {

        _sectionid = sectionid;
    }

    public int getSectionid() {

        return _sectionid;
    }

    public void setName(String name) {

        _name = name;
    }

    public String getName() {

        return _name;
    }

    public void setChapter(Chapter chapter) {

        this.chapter = chapter;
    }

    public Chapter getChapter() {

        return chapter;
    }
}
