/*
 * Holds one question-and-answer pair with its numeric code.
 */
package com.velmevex.volttic.volttic.pojo;

public class FAQ {
    public int code;
    public String question;
    public String answer;
}
