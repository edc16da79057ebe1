/*
 * Social platforms whose ids are their ordinals, so reordering the constants changes every id.
 */
package com.h5g.ugplib.social;

public enum SocialPlatform {
    NO_SOCIAL,
    GUEST,
    FACEBOOK,
    PLAYREAL,
    GOOGLE
    ;


    public static SocialPlatform forId(int id){
        SocialPlatform[] platforms = SocialPlatform.values();
        // Ids past the end, such as 5, give NO_SOCIAL; a negative id throws.
        return (id < platforms.length)? platforms[id] : NO_SOCIAL;
    }

    public int id(){
        return this.ordinal();
    }
}
