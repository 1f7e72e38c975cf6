/*
 * Loads a fixed set of drawable resources, tints each one and stores it in a static field of
 * Constants so other screens can reuse the same Drawable objects. The constructor only keeps a
 * Context, and paintDrawables does all the work. Those fields are filled only when paintDrawables
 * runs, so it must be called before any code reads them. Every icon is tinted with
 * colorPrimaryDark except the logout icon, which is tinted white.
 */
package com.garnedor.intellinectsschool.stxaviers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public class DrawablePainter {

    /**
     * Used only to reach getResources() inside paintDrawables, and held for as long as the painter
     * lives.
     */
    private Context context;

    public DrawablePainter(Context context) {
        this.context = context;
    }

    /**
     * Each block repeats the same three steps: fetch the drawable, apply a MULTIPLY colour filter,
     * then assign it to the matching Constants field. MULTIPLY multiplies each colour channel of
     * the icon by the tint. A white pixel (255) therefore becomes the tint colour and a black
     * pixel (0) stays black, so icons drawn in white take the theme colour exactly.
     */
    public void paintDrawables() {

        // The null theme argument means the drawable is loaded without resolving attributes
        // against any activity theme.
        Drawable NDA_IMAGE = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_not_available,null);
        NDA_IMAGE.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.NDA_IMAGE = NDA_IMAGE;

        Drawable EVENTS_CLOCK = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_clock,null);
        EVENTS_CLOCK.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.EVENTS_CLOCK = EVENTS_CLOCK;

        Drawable MOBILE_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_mobile,null);
        MOBILE_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.MOBILE_ICON = MOBILE_ICON;

        Drawable USER_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_user,null);
        USER_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.USER_ICON = USER_ICON;

        Drawable PASSWORD_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_password,null);
        PASSWORD_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.PASSWORD_ICON = PASSWORD_ICON;

        Drawable COG_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_cog,null);
        COG_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.COG_ICON = COG_ICON;

        // AttachmentFragment passes ATTACHMENT_ICON and DOWNLOAD_ICON into every Attachment it
        // builds, so both must be set before that dialog fills its list.
        Drawable ATTACHMENT_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_attachments_color,null);
        ATTACHMENT_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.ATTACHMENT_ICON = ATTACHMENT_ICON;

        Drawable DOWNLOAD_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_download,null);
        DOWNLOAD_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.DOWNLOAD_ICON = DOWNLOAD_ICON;

        Drawable CALENDER_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_calender,null);
        CALENDER_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.CALENDER_ICON = CALENDER_ICON;

        Drawable DESCRIPTION_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_description,null);
        DESCRIPTION_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.DESCRIPTION_ICON = DESCRIPTION_ICON;

        Drawable SUBJECT_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_subject,null);
        SUBJECT_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.SUBJECT_ICON = SUBJECT_ICON;

        Drawable BACK_ARROW = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_back_arrow_color,null);
        BACK_ARROW.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.BACK_ARROW = BACK_ARROW;

        Drawable LOGOUT_BUTTON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_logout,null);
        // Unlike the others, this icon is multiplied by white, which leaves every channel
        // unchanged (x*255/255 = x). The logout icon therefore keeps its own colours instead of
        // taking colorPrimaryDark.
        LOGOUT_BUTTON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.white, null), PorterDuff.Mode.MULTIPLY);
        Constants.LOGOUT_BUTTON = LOGOUT_BUTTON;

        Drawable RIGHT_ARROW = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_chevron_right,null);
        RIGHT_ARROW.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.RIGHT_ARROW = RIGHT_ARROW;

        Drawable PHONE_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_phone,null);
        PHONE_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.PHONE_ICON = PHONE_ICON;

        Drawable VENUE_ICON = ResourcesCompat.getDrawable(context.getResources(),R.drawable.ic_venue,null);
        VENUE_ICON.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, null), PorterDuff.Mode.MULTIPLY);
        Constants.VENUE_ICON = VENUE_ICON;

    }

}
