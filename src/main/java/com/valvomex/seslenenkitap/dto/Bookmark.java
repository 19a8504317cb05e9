/*
 * Carries one bookmark: the book and chapter it points into, the position both as seconds and as
 * display text, a creation date string and the chapter name. Each field is public and also has a
 * getter and setter, so both routes read and write the same value.
 */
package com.valvomex.seslenenkitap.dto;

import com.valvomex.utility.service.DTOBase;

public class Bookmark extends DTOBase {
    public Integer BookId; public Integer getBookId() { return BookId; } public void setBookId(Integer bookId) { BookId = bookId; }
    public String ChapterId; public String getChapterId() { return ChapterId; } public void setChapterId(String chapterId) { ChapterId = chapterId; }
    /**
     * TimeAsSecond and TimeAsString are set separately, and nothing here keeps them in step.
     */
    public Integer TimeAsSecond; public Integer getTimeAsSecond() { return TimeAsSecond; } public void setTimeAsSecond(Integer timeAsSecond) { TimeAsSecond = timeAsSecond; }
    public String CreateDateAsString; public String getCreateDateAsString() { return CreateDateAsString; } public void setCreateDateAsString(String createDateAsString) { CreateDateAsString = createDateAsString; }
    public String ChapterName; public String getChapterName() { return ChapterName; } public void setChapterName(String chapterName) { ChapterName = chapterName; }
    public String TimeAsString; public String getTimeAsString() { return TimeAsString; } public void setTimeAsString(String timeAsString) { TimeAsString = timeAsString; }

}
