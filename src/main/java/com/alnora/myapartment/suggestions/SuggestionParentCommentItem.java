/*
 * Carries one comment of a suggestion thread, or, with subject and suggestion set, the suggestion
 * itself, for the row views to bind. Its replies are kept as a JSONArray excluded from default
 * serialization. The custom writeObject and readObject pair stores that array as JSON text and
 * parses it back, so the item can be serialized whole.
 */
package com.alnora.myapartment.suggestions;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class SuggestionParentCommentItem implements Serializable {

    private String name;
    private String personInfo;
    private String comment;
    private String role;
    /**
     * Boxed; the row holders treat -1 as no time.
     */
    private Long timeOfComment;
    private int commentId;
    private int sugesstionId;
    /**
     * Transient because JSONArray is not Serializable; writeObject and readObject carry it as text
     * instead.
     */
    private transient JSONArray visibleItemsChild;
    private String suggestion;
    private String subject;
    private boolean flag;

    /**
     * Leaves every field null, zero or false until the setters fill subject, suggestion, children
     * and flag.
     */
    public SuggestionParentCommentItem(){


    }

    public SuggestionParentCommentItem(String name, String personInfo, String comment, String role, Long timeOfComment, int commentId, int sugesstionId, JSONArray visibleItemsChild)
    {
        this.name = name;
        this.personInfo = personInfo;
        this.comment = comment;
        this.role = role;
        this.timeOfComment = timeOfComment;
        this.commentId = commentId;
        this.sugesstionId = sugesstionId;
        this.visibleItemsChild = visibleItemsChild;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }



    public int getCommentId()
    {
        return commentId;
    }

    public Long getTimeOfComment()
    {
        return timeOfComment;
    }

    public String getRole()
    {
        return role;
    }

    public String getComment()
    {
        return comment;
    }

    public String getPersonInfo()
    {
        return personInfo;
    }

    public String getName()
    {
        return name;
    }

    public int getSugesstionId() {
        return sugesstionId;
    }

    public JSONArray getVisibleItemsChild() {
        return visibleItemsChild;
    }

    public void setVisibleItemsChild(JSONArray visibleItemsChild)
    {
        this.visibleItemsChild = visibleItemsChild;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Written after the default fields, and readObject reads it back in that same order; null
        // is written as null so a missing array stays missing.
        out.writeObject(visibleItemsChild == null ? null : visibleItemsChild.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String json = (String) in.readObject();
        if (json != null) {
            try {
                visibleItemsChild = new JSONArray(json);
            } catch (JSONException e) {
                // Malformed JSON text is raised as InvalidObjectException, the IOException subtype
                // used for bad stream content.
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }
}
