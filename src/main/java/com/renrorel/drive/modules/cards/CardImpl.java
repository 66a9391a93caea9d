/*
 * Holds a card's icon bitmap and click actions, and builds cards through CardBuilder. The builder
 * keeps optional settings in nullable boxed fields, and build copies only those that were set.
 * Unset fields keep the defaults from Card's constructor, including a when stamped at build time.
 * Click handling is layered in build: an onClick action is set first, an intentClick replaces it,
 * and clickToClose wraps whatever click results so that the card is also removed from the
 * application's CardModel.
 */
package com.renrorel.drive.modules.cards;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.norlebex.drive.android.LegacyApplication;
import com.renrorel.drive.android.DriveApplication;
import com.norlebex.drive.lib.lambda.Action0;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of Card
 */
public class CardImpl extends Card {

    private Bitmap iconBitMap;

    private Action0 onClick;

    private Action0 onLongClick;

    public CardImpl(String pkg, int id) {
        super(pkg, id);
    }

    public CardImpl(String pkg, int id, String title, String subtitle, String text, String source) {
        super(pkg, id, title, subtitle, text, source);
    }

    @Override
    public Bitmap getIconBitmap() {
        return iconBitMap;
    }

    @Override
    public void onClick() {
        // Cards without a click action ignore clicks instead of failing.
        if (onClick == null) {
            return;
        }
        onClick.act();
    }

    @Override
    public void onLongClick() {
        if (onLongClick == null) {
            return;
        }
        onLongClick.act();
    }

    public void setIconBitMap(Bitmap iconBitMap) {
        this.iconBitMap = iconBitMap;
    }

    public void setOnClick(Action0 onClick) {
        this.onClick = onClick;
    }

    public void setOnLongClick(Action0 onLongClick) {
        this.onLongClick = onLongClick;
    }

    /**
     * Only obtainable through init; the setters return the builder for chaining.
     */
    public static final class CardBuilder {

        /**
         * Logs under CardImpl's name; used when an intentClick fails to send.
         */
        private static final Logger log = LoggerFactory.getLogger(CardImpl.class);

        private String pkg;
        
        private Integer id;

        private String title;

        private String subtitle;

        private String text;

        private String source;

        private Integer color;

        /**
         * Null keeps the time stamped when build creates the card, not the time init was called.
         */
        private Long when;
        
        private Bitmap iconBitmap;

        /**
         * Null keeps Card's default of false.
         */
        private Boolean showNotification;

        private Boolean showPopup = true;

        private String group;

        private Integer quantity = 1;

        /**
         * Null keeps Card's default of 0, PRIORITY_NORMAL.
         */
        private Integer priority;

        private String icon;

        private Bitmap largeIcon;

        private String sound;

        private String speech;

        private Bitmap image;

        /**
         * When set, replaces any onClick action on the built card.
         */
        private PendingIntent intentClick;

        /**
         * Null and false both leave clicks without removal.
         */
        private Boolean clickToClose;
        
        private Action0 onClick;

        private Action0 onLongClick;

        
        private CardBuilder(String pkg, int id, String title) {
            this.pkg = pkg;
            this.id = id;
            this.title = title;
        }

        public static CardBuilder init(String pkg, int id, String title) {
            return new CardBuilder(pkg, id, title);
        }


        public CardBuilder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public CardBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public CardBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * Setters take primitives, so once a field is set it cannot be returned to null and its
         * Card default.
         */
        public CardBuilder setShowNotification(boolean showNotification) {
            this.showNotification = showNotification;
            return this;
        }

        public CardBuilder setShowPopup(boolean showPopup) {
            this.showPopup = showPopup;
            return this;
        }

        public CardBuilder setWhen(long when) {
            this.when = when;
            return this;
        }


        public CardBuilder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public CardBuilder setGroup(String group) {
            this.group = group;
            return this;
        }

        public CardBuilder setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public CardBuilder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public CardBuilder setLargeIcon(Bitmap largeIcon) {
            this.largeIcon = largeIcon;
            return this;
        }

        public CardBuilder setColor(int color) {
            this.color = color;
            return this;
        }

        public CardBuilder setSound(String sound) {
            this.sound = sound;
            return this;
        }

        public CardBuilder setSpeech(String speech) {
            this.speech = speech;
            return this;
        }

        public CardBuilder setImage(Bitmap image) {
            this.image = image;
            return this;
        }

        public CardBuilder setIconBitmap(Bitmap iconBitmap) {
            this.iconBitmap = iconBitmap;
            return this;
        }

        public CardBuilder setOnClick(Action0 onClick) {
            this.onClick = onClick;
            return this;
        }

        public CardBuilder setOnLongClick(Action0 onLongClick) {
            this.onLongClick = onLongClick;
            return this;
        }

        public CardBuilder setClickToClose(boolean clickToClose) {
            this.clickToClose = clickToClose;
            return this;
        }

        public CardBuilder setIntentClick(PendingIntent intentClick) {
            this.intentClick = intentClick;
            return this;
        }

        /**
         * Each call creates a new CardImpl from the current builder state, so one builder can
         * build several equal cards.
         */
        public CardImpl build() {

            CardImpl r = new CardImpl(pkg, id, title, subtitle, text, source);

            if (color != null) {
                r.setColor(color);
            }

            if (when != null) {
                r.when = when;
            }

            if (showNotification != null) {
                r.showNotification = showNotification;
            }

            if (showPopup != null) {
                r.showPopup = showPopup;
            }

            if (priority != null) {
                r.priority = priority;
            }

            if (group != null) {
                r.group = group;
            }

            if (largeIcon != null) {
                r.largeIcon = largeIcon;
            }

            if (quantity != null) {
                r.quantity = quantity;
            }

            if (sound != null) {
                r.sound = sound;
            }

            if (speech != null) {
                r.speech = speech;
            }

            if (image != null) {
                r.image = image;
            }

            if (iconBitmap != null) {
                r.setIconBitMap(iconBitmap);
            }

            if (icon != null) {
                r.icon = icon;
            }

            if (onClick != null) {
                r.setOnClick(onClick);
            }

            if (onLongClick != null) {
                r.setOnLongClick(onLongClick);
            }

            // Example: with both setOnClick and setIntentClick, a click only sends the intent; the
            // earlier action is replaced.
            if (intentClick != null) {
                r.setOnClick(() -> {
                    // trigger intent
                    try {
                        intentClick.send();
                    } catch (PendingIntent.CanceledException e) {
                        // A canceled intent is logged, and the click has no other effect.
                        log.error("intentClick failed ", e);
                    }
                });
            }

            // With clickToClose a click also removes the card, after its own action.
            if (clickToClose != null && clickToClose) {
                // Captures the click chosen above before replacing it, so the wrapper runs that
                // click first.
                Action0 click = r.onClick;
                r.setOnClick(() -> {
                    if (click != null) {
                        click.act();
                    }
                    // The CardModel is looked up at click time, and r's own pkg and id target the
                    // card built here.
                    LegacyApplication.getAppComponent(DriveApplication.getContext()).cardModel().removeCard(r.pkg, r.id);
                });
            }

            return r;
        }
    }
}
