/*
 * Maps one ORMLite-persisted article row, holding an integer id, a required link to its Section, a
 * type code, a path and a question text, all exposed through plain getters and setters.
 */
package com.syrira.sos.data;

import com.j256.ormlite.field.DatabaseField;

public class Article {

    /**
     * id = true makes articleid the primary key, and with no columnName the column takes the
     * field's own name.
     */
    @DatabaseField(id = true)
    private int articleid;

    /**
     * foreign = true stores only the Section's id in the sectionid column, and canBeNull = false
     * makes ORMLite refuse an article whose section is unset.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = SECTION_ID_FIELD_NAME)
    private Section _section;

    @DatabaseField(columnName = TYPE_FIELD_NAME)
    private int _type;

    @DatabaseField(columnName = "path")
    private String _path;

    @DatabaseField(columnName = QUESTION_FIELD_NAME)
    private String _question;

    /**
     * The constants are the column names used by the annotations above.
     */
    public static final String TYPE_FIELD_NAME = "type";

    public static final String SECTION_ID_FIELD_NAME = "sectionid";

    public static final String QUESTION_FIELD_NAME = "question";

    public void setArticleid(int articleid) {

        this.articleid = articleid;
    }

    public int getArticleid() {

        return articleid;
    }

    public void setSection(Section section) {

        _section = section;
    }

    public Section getSection() {

        return _section;
    }

    public void setType(int type) {

        _type = type;
    }

    public int getType() {

        return _type;
    }

    public void setPath(String path) {

        _path = path;
    }

    public String getPath() {

        return _path;
    }

    public void setQuestion(String question) {

        _question = question;
    }

    public String getQuestion() {

        return _question;
    }
}
