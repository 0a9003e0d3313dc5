/*
 * Maps each chat or feed item to a row view type, then builds and fills the row for it.
 * getViewType turns a Date into the date-header type and a Message into its kind from getKind,
 * negated when isOutgoing matches the sender id. createViewHolder reverses that: it picks the
 * HolderConfig registered through the chained set*Config calls and instantiates that holder class
 * by reflection on the inflated layout. Each holder binds one message's views and routes clicks to
 * listeners on the adapter it is given. A config must be registered for every view type the list
 * will produce before its rows are created, because getConfig hands back whatever is stored.
 */
package com.g.hubbub.chatkit.messages;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.g.hubbub.R;
import com.g.hubbub.chatkit.commons.ImageLoader;
import com.g.hubbub.chatkit.commons.models.IMessage;
import com.g.hubbub.chatkit.utils.DateFormatter;
import com.g.hubbub.retrofit.model.community.model.Message;

import java.lang.reflect.Constructor;
import java.util.Date;

/**
 * The holders and layouts of the message rows. The kind of a row (header, text, image or video,
 * poll, file) is read from the Message itself; a message of the current user is outgoing.
 */
public class MessageHolders {

    private static final String TAG = "MessageHolders";

    // kinds of message rows
    public static final int KIND_HEADER = 1;
    /**
     * Kinds are small positive numbers, so negating one for an outgoing row never matches another
     * kind or VIEW_TYPE_DATE_HEADER.
     */
    public static final int KIND_TEXT = 2;
    public static final int KIND_IMAGE = 3;
    public static final int KIND_POLL = 4;
    public static final int KIND_FILE = 5;
    // view type of the date rows; outgoing kinds have negative view types
    public static final int VIEW_TYPE_DATE_HEADER = 130;

    /**
     * One holder class and layout for each kind and direction. Each stays null until its setter is
     * called, and getConfig returns it exactly as stored.
     */
    private HolderConfig incomingHeaderConfig;
    private HolderConfig outcomingHeaderConfig;
    private HolderConfig incomingTextConfig;
    private HolderConfig outcomingTextConfig;
    private HolderConfig incomingImageConfig;
    private HolderConfig outcomingImageConfig;
    private HolderConfig incomingPollConfig;
    private HolderConfig outcomingPollConfig;
    private HolderConfig incomingFileConfig;
    private HolderConfig outcomingFileConfig;
    /**
     * Read back through isHomeScreen; each holder has its own separate homeScreen field.
     */
    private boolean homeScreen;

    /**
     * Each setter replaces the stored config for one kind and direction and returns this, so
     * registrations can be chained. Setting the same one twice keeps the last call.
     */
    public MessageHolders setIncomingHeaderConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        incomingHeaderConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingHeaderConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        outcomingHeaderConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        incomingTextConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        outcomingTextConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setIncomingImageConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        incomingImageConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingImageConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        outcomingImageConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setIncomingPollConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        incomingPollConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingPollConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        outcomingPollConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setIncomingFileConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        incomingFileConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingFileConfig(Class<? extends BaseMessageViewHolder> holder, @LayoutRes int layout) {
        outcomingFileConfig = new HolderConfig(holder, layout);
        return this;
    }

    // Rows of the home screen feeds (welcome posts, hub page) show the poster's company and the day of each post.
    public MessageHolders setHomeScreen(boolean homeScreen) {
        this.homeScreen = homeScreen;
        return this;
    }

    public boolean isHomeScreen() {
        return homeScreen;
    }

    /*
     * RULES
     */

    // The kind of row a message gets: a message without a user is a header row.
    public static int getKind(Message message) {
        // Checked first because the later tests and isOutgoing read the user. A user-less message
        // is always a header row, and because isOutgoing is then false, always an incoming one.
        if (message.getUser() == null) {
            return KIND_HEADER;
        }
        // The order settles overlaps: a message with a poll and also a file or image is a poll
        // row, and one with a file and an image is a file row.
        if (message.getPoll() != null) {
            return KIND_POLL;
        }
        if (message.getFile() != null) {
            return KIND_FILE;
        }
        // A story image or video is an image row even with no image URL. A plain message needs a
        // non-empty URL, since TextUtils.isEmpty is true for both null and "".
        if (message.isStoryImage() || message.isStoryVideo() || !TextUtils.isEmpty(message.getImageUrl())) {
            return KIND_IMAGE;
        }
        return KIND_TEXT;
    }

    // A message is outgoing when the current user sent it.
    public static boolean isOutgoing(Message message, String senderId) {
        // A missing user or a null sender id makes the row incoming, so until the current user's
        // id is known, every message shows as incoming.
        return message.getUser() != null && senderId != null && senderId.equals(message.getUser().getId());
    }

    // View type of a row: the date rows, else the kind (negative when outgoing).
    public int getViewType(Object item, String senderId) {
        // Dates are the day separators mixed into the list. Anything else must be a Message, or
        // the cast throws ClassCastException.
        if (item instanceof Date) {
            return VIEW_TYPE_DATE_HEADER;
        }
        Message message = (Message) item;
        int kind = getKind(message);
        // Example: an image message by the current user gives kind 3 and view type -3; the same
        // message from someone else gives 3; a text message from someone else gives 2.
        return isOutgoing(message, senderId) ? -kind : kind;
    }

    /**
     * The date type gets the fixed date-header layout, padded left and right by dateHeaderPadding
     * while keeping the layout's own top and bottom padding. Every other type goes through
     * getConfig.
     */
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, int dateHeaderPadding) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            View view = inflater.inflate(R.layout.item_chatkit_date_header, parent, false);
            view.setPadding(dateHeaderPadding, view.getPaddingTop(), dateHeaderPadding, view.getPaddingBottom());
            return new DateHeaderViewHolder(view);
        }
        HolderConfig config = getConfig(viewType);
        View view = inflater.inflate(config.layout, parent, false);
        try {
            // The holder class must declare a constructor taking exactly one View; setAccessible
            // lets it be non-public. Any failure, such as no such constructor, an abstract class
            // or an exception thrown inside the constructor, becomes an IllegalStateException
            // naming the class, so a wrong registration fails when the first row of that type is
            // created.
            Constructor<? extends BaseMessageViewHolder> constructor = config.holder.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create holder " + config.holder.getName(), e);
        }
    }

    private HolderConfig getConfig(int viewType) {
        // Any value not listed, KIND_TEXT included, falls to the default and gets the incoming
        // text config; only -KIND_TEXT selects outgoing text.
        switch (viewType) {
            case KIND_HEADER:
                return incomingHeaderConfig;
            case -KIND_HEADER:
                return outcomingHeaderConfig;
            case KIND_POLL:
                return incomingPollConfig;
            case -KIND_POLL:
                return outcomingPollConfig;
            case KIND_FILE:
                return incomingFileConfig;
            case -KIND_FILE:
                return outcomingFileConfig;
            case KIND_IMAGE:
                return incomingImageConfig;
            case -KIND_IMAGE:
                return outcomingImageConfig;
            case -KIND_TEXT:
                return outcomingTextConfig;
            default:
                return incomingTextConfig;
        }
    }

    /**
     * Pairs a holder class with the layout inflated for it; both are final once built.
     */
    private static class HolderConfig {
        final Class<? extends BaseMessageViewHolder> holder;
        final int layout;

        HolderConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    /*
     * HOLDERS
     */

    /**
     * Base of every message row. The adapter sets the image loader and itself before onBind; the
     * bind* helpers send the row's clicks to the adapter's listeners.
     */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        /**
         * imageLoader and adapter are not set by the constructor. Every use below checks them for
         * null, so a holder without them still binds but loads no images and forwards no clicks.
         */
        protected ImageLoader imageLoader;
        /**
         * False unless set from outside. It switches onBind between chat rows (grouping, time
         * only) and feed rows (company, day and time).
         */
        protected boolean homeScreen;
        MessagesListAdapter<MESSAGE> adapter;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(MESSAGE message);

        /**
         * Each bind* helper replaces whatever listener the recycled view carried from its previous
         * message. The adapter's listener is read at click time, not at bind time, so a listener
         * set after binding still receives the click.
         */
        protected final void bindViewClick(View view, final MESSAGE message) {
            view.setOnClickListener(v -> {
                if (adapter != null && adapter.onMessageViewClickListener != null) {
                    adapter.onMessageViewClickListener.onMessageViewClick(v, message);
                }
            });
        }

        /**
         * Returns true only when a listener took the long press, which consumes it; otherwise it
         * returns false and leaves the event to the platform's default handling.
         */
        protected final void bindLongClick(View view, final MESSAGE message) {
            view.setOnLongClickListener(v -> {
                if (adapter != null && adapter.onMessageLongClickListener != null) {
                    adapter.onMessageLongClickListener.onMessageLongClick(message);
                    return true;
                }
                return false;
            });
        }

        // A liked message is unliked by the click, any other is liked.
        protected final void bindLikeClick(View view, final MESSAGE message, final boolean liked) {
            // liked is fixed at bind time, so after the like state changes the row must be bound
            // again for the next click to reach the other listener. If the listener for the
            // current state is missing, the click does nothing.
            view.setOnClickListener(v -> {
                if (adapter == null) {
                    return;
                }
                if (liked && adapter.onMessageViewUnlikeClickListener != null) {
                    adapter.onMessageViewUnlikeClickListener.onMessageViewUnlikeClick(v, message);
                } else if (!liked && adapter.onMessageViewLikeClickListener != null) {
                    adapter.onMessageViewLikeClickListener.onMessageViewLikeClick(v, message);
                }
            });
        }

        protected final void bindCommentClick(View view, final MESSAGE message) {
            view.setOnClickListener(v -> {
                if (adapter != null && adapter.onMessageViewCommentClickListener != null) {
                    adapter.onMessageViewCommentClickListener.onMessageViewCommentClick(v, message);
                }
            });
        }

        protected final void bindDeleteClick(View view, final MESSAGE message) {
            view.setOnClickListener(v -> {
                if (adapter != null && adapter.onMessageViewDeleteClickListener != null) {
                    adapter.onMessageViewDeleteClickListener.onMessageViewDeleteClick(v, message);
                }
            });
        }

        /**
         * Hands the listener only the message, while the view-click helpers also pass the clicked
         * view.
         */
        protected final void bindCommunityTagClick(View view, final MESSAGE message) {
            view.setOnClickListener(v -> {
                if (adapter != null && adapter.onCommunityTagClickListener != null) {
                    adapter.onCommunityTagClickListener.onCommunityTagClicked(message);
                }
            });
        }

        // true when a delete listener is set, so the delete button is worth showing
        protected final boolean canDelete() {
            return adapter != null && adapter.onMessageViewDeleteClickListener != null;
        }

        /**
         * Like canDelete, this decides whether the hub tag is shown at all.
         */
        protected final boolean canTagCommunity() {
            return adapter != null && adapter.onCommunityTagClickListener != null;
        }
    }

    /**
     * A row of a Message with the parts every kind shares, each one optional in the layout:
     * avatar, name, company, text, time, like and comment buttons with counts, delete, hub tag.
     */
    public static class MessageViewHolder extends BaseMessageViewHolder<Message> {

        public View bubble;
        public ImageView userAvatar;
        public TextView userName;
        public TextView userCompany;
        public TextView text;
        public TextView time;
        public ImageView likeButton;
        public TextView likeCount;
        public ImageView commentButton;
        public TextView commentCount;
        public ImageView deleteButton;
        public TextView communityTag;

        public MessageViewHolder(View itemView) {
            super(itemView);
            bubble = itemView.findViewById(R.id.bubble);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
            userName = itemView.findViewById(R.id.messageUserName);
            userCompany = itemView.findViewById(R.id.messageUserCompany);
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
            likeButton = itemView.findViewById(R.id.messageLike);
            likeCount = itemView.findViewById(R.id.messageLikeCount);
            commentButton = itemView.findViewById(R.id.messageComment);
            commentCount = itemView.findViewById(R.id.messageCommentCount);
            deleteButton = itemView.findViewById(R.id.messageDelete);
            communityTag = itemView.findViewById(R.id.messageCommunityTag);
        }

        @Override
        public void onBind(Message message) {
            // Clicks go to the bubble when the layout has one, so taps beside it do nothing;
            // without a bubble the whole row is clickable.
            View clickable = bubble != null ? bubble : itemView;
            bindViewClick(clickable, message);
            bindLongClick(clickable, message);

            // in a chat, a message grouped under the one before it shows no avatar and name
            boolean continuation = !homeScreen && message.isShowDateTimeForGrouping();
            if (userAvatar != null) {
                String avatar = message.getUser() != null ? message.getUser().getAvatar() : null;
                // The drawable is cleared first because the holder is recycled. Without that, the
                // previous message's avatar would remain when this one has none, no loader is set,
                // or the row is a continuation. INVISIBLE keeps the avatar's space so grouped
                // bubbles line up with the first one, while the name uses GONE and frees its line.
                userAvatar.setImageDrawable(null);
                userAvatar.setVisibility(continuation ? View.INVISIBLE : View.VISIBLE);
                if (imageLoader != null && !TextUtils.isEmpty(avatar) && !continuation) {
                    imageLoader.loadImage(userAvatar, avatar);
                }
            }
            if (userName != null) {
                // A missing user gives an empty name instead of leaving the last bound one in
                // place.
                userName.setText(message.getUser() != null ? message.getUser().getName() : "");
                userName.setVisibility(continuation ? View.GONE : View.VISIBLE);
            }
            if (userCompany != null) {
                String company = message.getUser() != null ? message.getUser().getCompanyName() : null;
                // The text is set even when null so a recycled row keeps no old company. The
                // company shows only on the home screen and only when non-empty.
                userCompany.setText(company);
                userCompany.setVisibility(homeScreen && !TextUtils.isEmpty(company) ? View.VISIBLE : View.GONE);
            }
            if (text != null) {
                text.setText(message.getText());
                // Text is hidden when null or empty, as for a picture-only post.
                text.setVisibility(TextUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
            }
            if (time != null) {
                // formatTime returns "" for a null date, so such a row shows a blank time.
                time.setText(formatTime(message.getCreatedAt(), homeScreen));
            }
            // The selected state and the star drawable both follow liked, and the same value
            // decides which listener bindLikeClick calls.
            boolean liked = message.isLiked();
            if (likeButton != null) {
                likeButton.setSelected(liked);
                likeButton.setImageResource(liked ? android.R.drawable.star_on : android.R.drawable.star_off);
                bindLikeClick(likeButton, message, liked);
            }
            if (likeCount != null) {
                // countOf turns a missing or negative count into 0: null gives "0", -3 gives "0",
                // and 12 gives "12".
                likeCount.setText(String.valueOf(countOf(message.getLikeCount())));
            }
            if (commentButton != null) {
                bindCommentClick(commentButton, message);
            }
            if (commentCount != null) {
                commentCount.setText(String.valueOf(countOf(message.getCommentCount())));
            }
            if (deleteButton != null) {
                // Whether the button shows does not depend on the message: it shows on every row
                // whenever a delete listener is set. The click is bound even while the button is
                // hidden.
                deleteButton.setVisibility(canDelete() ? View.VISIBLE : View.GONE);
                bindDeleteClick(deleteButton, message);
            }
            if (communityTag != null) {
                // The tag needs both a hub on the message and a listener to handle the click.
                boolean tagged = message.getCommunity() != null && canTagCommunity();
                communityTag.setVisibility(tagged ? View.VISIBLE : View.GONE);
                bindCommunityTagClick(communityTag, message);
            }
        }

        // Time of a row; home screen rows also show the day.
        public static String formatTime(Date date, boolean withDay) {
            // A null date yields "" and never reaches DateFormatter.
            if (date == null) {
                return "";
            }
            String timeText = DateFormatter.format(date, DateFormatter.Template.TIME);
            // With withDay the result is the day-and-month text, a comma and a space, then the
            // time; without it, just the time.
            return withDay ? DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH) + ", " + timeText : timeText;
        }

        public static int countOf(Integer count) {
            return count == null || count < 0 ? 0 : count;
        }
    }

    // The date row between two days.
    public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.messageText);
        }

        public void onBind(Date date, DateFormatter.Formatter formatter) {
            // A custom formatter may be absent, or may return null for a date, to fall back to the
            // default day-month-year template.
            String formatted = formatter != null ? formatter.format(date) : null;
            if (formatted == null) {
                formatted = DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
            }
            text.setText(formatted);
        }
    }
}
