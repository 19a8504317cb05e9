/*
 * Describes one chapter of a book and acts as a player Track. getLocalAudioPath looks for the
 * chapter's downloaded file under the audio directory from AppPreferences. It returns the path
 * only when the file's size is within a tight percentage of FileSizeAsByte. Book relies on this to
 * decide whether a whole book is downloaded.
 */
package com.valvomex.seslenenkitap.dto;

import audio.player.AudioSourceType;
import audio.player.Track;
import app.prefs.PreferenceStore;

import com.valvomex.seslenenkitap.service.AppPreferences;
import com.valvomex.utility.service.DTOBase;

import java.io.File;

public class Chapter extends DTOBase implements Track {
    /* Constants */
    private static final long serialVersionUID = 5991534564571844942L;

    private String ChapterKey; public String getChapterKey() { return ChapterKey; } public void setChapterKey(String chapterKey) { ChapterKey = chapterKey; }
    private Integer DecyriptedFileSizeAsByte; public Integer getDecyriptedFileSizeAsByte() { return DecyriptedFileSizeAsByte; } public void setDecyriptedFileSizeAsByte(Integer decyriptedFileSizeAsByte) { DecyriptedFileSizeAsByte = decyriptedFileSizeAsByte; }
    private String DownloadURL; public String getDownloadURL() { return DownloadURL; } public void setDownloadURL(String downloadURL) { DownloadURL = downloadURL; }
    private Integer DurationAsSec; public Integer getDurationAsSec() { return DurationAsSec; } public void setDurationAsSec(Integer durationAsSec) { DurationAsSec = durationAsSec; }
    private Integer FileSizeAsByte; public Integer getFileSizeAsByte() { return FileSizeAsByte; } public void setFileSizeAsByte(Integer fileSizeAsByte) { FileSizeAsByte = fileSizeAsByte; }
    private Integer Sort; public void setSort(Integer sort) { Sort = sort; }
    private String ValidationHash; public String getValidationHash() { return ValidationHash; } public void setValidationHash(String validationHash) { ValidationHash = validationHash; }
    private String ImageSign; public void setImageSign(String imageSign) { ImageSign = imageSign; }
    private String ImageURL; public String getImageURL() { return ImageURL; } public void setImageURL(String imageURL) { ImageURL = imageURL; }
    private String Name; public String getName() { return Name; } public void setName(String name) { Name = name; }
    /**
     * A missing position reads as 0, so a chapter with no stored position starts at the beginning.
     */
    private Integer LastPosition; public Integer getLastPosition() { return LastPosition !=null?LastPosition:0; } public void setLastPosition(Integer lastPosition) { LastPosition = lastPosition; }

    @Override
    public String getAudioInfo() {
        // The same fixed string is returned for every chapter.
        return "Donus.mp3";
    }

    @Override
    public AudioSourceType getAudioType() {
        return AudioSourceType.localstream;
    }

    public String getLocalAudioPath(final PreferenceStore preferenceStore) {
        // The cast throws ClassCastException unless the store passed in is an AppPreferences.
        final AppPreferences preferences = (AppPreferences)preferenceStore;
        // Directory and id are joined with no separator, so GetAudioDir must end with one for the
        // path to point inside it.
        final File file = new File( preferences.GetAudioDir() + getId() + ".ses");
        if (file.exists()) {
            // percentage difference between the local file size and the expected size
            final float fileDiff = Math.abs(((float) file.length() - this.FileSizeAsByte) * 100.0f / this.FileSizeAsByte);
            if (fileDiff < 0.006f) {
                return preferences.GetAudioDir() + getId() + ".ses";
            }
        }
        return null;
    }

    /* Constructor */
    public Chapter() {
    }

}
