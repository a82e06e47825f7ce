/*
 * Declares app-wide static constants and small enums with no behaviour of their own. The String
 * and int fields are compile-time constants, so Java copies their values into each class that
 * reads them, and a changed value only takes effect once those classes are recompiled.
 */
package com.wellanex.onthego.utils;

public class Constants {
    public static final String APP_NAME = "OnTheGo";
    public static final int CONNECTION_TIMEOUT = 10000;

    public static final String SHOW_INVALID_TOKEN = "InvalidToken";
    public static final String SHOW_UPDATE_MESSAGE = "ShowUpdateMessage";

    public static final String BROADCAST_SEEKBAR = "com.wellanex.onthego.lectures.sendseekbar";

    public enum ThemeChooseType{
        GENERAL,
        FIRST_LOGIN,
        SHARE,
        INSTRUCTOR,
        INSTRUCTOR_PROMOTION,
        INSTRUCTOR_THEME_EDIT,
        LINGO_TOPIC_THEME,
        STUDYFLOW_THEME
    }

    public enum BaseLanguageChooseType{
        GENERAL,
        FIRST_LOGIN,
        LINGO_TOPIC_LANGUAGE
    }

    /**
     * This enum and the two below hold the same EDIT and REPLY constants but are separate types,
     * so a value of one cannot stand in for another.
     */
    public enum LectureAddReviewType {
        EDIT,
        REPLY
    }

    public enum ShareAddReviewType {
        EDIT,
        REPLY
    }

    public enum UsefulExpressionAddReviewType {
        EDIT,
        REPLY
    }

    public enum SharePostType{
        EXPRESSION,
        QUESTION,
        BUILD,
        JUST_TALK
    }

    public enum ShareAddType {
        ADD,
        EDIT,
        REUPLOAD
    }

    public enum NotebookType{
        LECTURE,
        SHARE
    }

    public enum MeTabPostType{
        LECTURE,
        SHARE,
        SAVED
    }
}
