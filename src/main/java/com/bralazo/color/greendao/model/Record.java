/*
 * A mutable data holder for one coloring record: ids, a name, a category, a stored image path, a
 * state string and two alternative progress lists. Apart from getters and setters, two methods
 * derive values from the progress lists. Both prefer the integer list and fall back to the string
 * list only when the integer list is null. The constructor and setters keep the list objects
 * passed in, so later changes made by the caller show through here.
 */
package com.bralazo.color.greendao.model;

import java.util.ArrayList;

public class Record {
    /**
     * Stays 0 when the no-arg constructor is used; the full constructor overwrites it.
     */
    private int magic = 0;
    private String uuid;
    // 涂色名称
    private String name;
    //涂色分类
    private String category;
    //总共段数
    private int totalCount;
    // 修改时间
    private Long modifiedTime;
    // 图片存储路径
    private String imgPath;
    // 涂色状态
    private String gameMode;

    //涂色进度
    private ArrayList<Integer> progress;
    /**
     * A second, string-typed progress list, consulted by getProgressSize and isCurrentComplete
     * only when progress is null.
     */
    private ArrayList<String> svgProgress;
    // 配置参数
    private String config;
    // 涂色标签
    private String tag;
    private Long id;

    /**
     * Argument order differs from field order: id comes first and magic comes last.
     */
    public Record(Long id, String name, String category, int totalCount,
                  String uuid, Long modifiedTime, String imgPath, String gameMode,
                  ArrayList<Integer> progress, ArrayList<String> svgProgress,
                  String config, String tag, int magic) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.totalCount = totalCount;
        this.uuid = uuid;
        this.modifiedTime = modifiedTime;
        this.imgPath = imgPath;
        this.gameMode = gameMode;
        this.progress = progress;
        this.svgProgress = svgProgress;
        this.config = config;
        this.tag = tag;
        this.magic = magic;
    }

    /**
     * Leaves every reference field null and totalCount and magic at 0.
     */
    public Record() {
    }

    public String getCategory() {
        return this.category;
    }

    public String getConfig() {
        return this.config;
    }

    public String getGameMode() {
        return this.gameMode;
    }

    public Long getId() {
        return this.id;
    }

    public String getImgPath() {
        return this.imgPath;
    }

    public int getMagic() {
        return this.magic;
    }

    public Long getModifiedTime() {
        return this.modifiedTime;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<Integer> getProgress() {
        return this.progress;
    }

    /**
     * Counts progress if it is non-null, else svgProgress, else returns 0. An empty but non-null
     * progress list returns 0 even when svgProgress has entries.
     */
    public int getProgressSize() {
        if (progress != null) {
            return progress.size();
        } else if (svgProgress != null) {
            return svgProgress.size();
        }
        return 0;
    }

    public ArrayList<String> getSvgProgress() {
        return this.svgProgress;
    }

    public String getTag() {
        return this.tag;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * True only when totalCount is positive and the chosen list holds exactly totalCount entries.
     * For example, totalCount 40 with 40 progress entries gives true, while 39 entries or
     * totalCount 0 gives false. A non-null progress list hides svgProgress, as in getProgressSize.
     */
    public boolean isCurrentComplete() {
        if (progress != null && totalCount > 0) {
            return progress.size() == totalCount;
        } else if (svgProgress != null && totalCount > 0) {
            return svgProgress.size() == totalCount;
        }
        return false;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(ArrayList<Integer> progress) {
        this.progress = progress;
    }

    public void setSvgProgress(ArrayList<String> svgProgress) {
        this.svgProgress = svgProgress;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
