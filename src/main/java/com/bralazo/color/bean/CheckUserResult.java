/*
 * Carries a user-check response as public fields: version strings, an ad setting, step counts, and
 * success and new-user flags.
 */
package com.bralazo.color.bean;

public class CheckUserResult {
    public String ad_platform;
    public String current_version;
    public String message;
    public String minimum_version;
    public int initialized_steps;
    public int unlock_steps;
    public int video_rewarded_steps;
    public boolean isSuccess;
    public boolean new_user;
}
