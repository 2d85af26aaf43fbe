/*
 * Lists the audience of a room: each row shows a User's nickname, number, level and badge icons,
 * plus a command bar for public chat, private chat and kick that opens under the selected user.
 * Every click is forwarded to the AudienceUserClickCallbackListener given at construction, which
 * also decides whether a tap may select a row and whether kick is allowed. Selection lives in each
 * User's selected flag rather than in the views, so getView restores the command bar from the data
 * after recycling. setChatDataList keeps the caller's list itself and does not notify the view.
 */
package com.zenlanor.meinvshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.meinvshow.R;
import com.zenlanor.meinvshow.bean.User;
import com.zenlanor.meinvshow.chat.MessageEngine;
import com.zenlanor.meinvshow.chat.NativeSourceUtils;

import java.util.ArrayList;

public class RoomAudienceListAdapter extends BaseAdapter {

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Starts empty so getCount works before any list is set; setChatDataList replaces it with the
     * caller's list, and a null list would make getCount throw.
     */
    private ArrayList<User> mUserList = new ArrayList<User>();
    /**
     * Must be non-null: getView asks it about kick for every row, and every click handler calls
     * it.
     */
    public MessageEngine.AudienceUserClickCallbackListener mAudienceUserClickCallbackListener;

    public RoomAudienceListAdapter(Context ctx, MessageEngine.AudienceUserClickCallbackListener audienceUserClickCallbackListener) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
        mAudienceUserClickCallbackListener = audienceUserClickCallbackListener;
    }

    public void setChatDataList(ArrayList<User> chatList) {
        mUserList = chatList;
    }

    @Override
    public int getCount() {
        return mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Shared field that getView reassigns on each call; the click handlers use the rowHolder copy
     * taken per call instead.
     */
    ViewHolder holder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mshow_room_audience_listview_adapter, null);
            holder = new ViewHolder();
            holder.mAudienceCMDLayout = (LinearLayout) convertView.findViewById(R.id.audience_cmd_list_layout);
            holder.mAudienceUserListLayout = (LinearLayout) convertView.findViewById(R.id.audience_user_list_layout);
            holder.mAudiencePublicChat = (TextView) convertView.findViewById(R.id.audience_talk);
            holder.mAudiencePrivateChat = (TextView) convertView.findViewById(R.id.audience_whisper);
            holder.mAudienceKick = (TextView) convertView.findViewById(R.id.audience_kick);
            holder.mAudienceNickNameTextView = (TextView) convertView.findViewById(R.id.audience_nickname);
            holder.mAudienceNumberTextView = (TextView) convertView.findViewById(R.id.audience_number);
            holder.mAudienceLevelImageView = (ImageView) convertView.findViewById(R.id.audience_level);
            holder.mAudienceMasterLevelImageView = (ImageView) convertView.findViewById(R.id.audience_masterlevel);
            holder.mAudienceVipImageView = (ImageView) convertView.findViewById(R.id.audience_vip);
            holder.mAudienceXunImageView = (ImageView) convertView.findViewById(R.id.audience_xun);
            holder.mAudienceAgentImageView = (ImageView) convertView.findViewById(R.id.audience_agent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Badges start hidden on each bind, so a recycled row shows only the badges that match the
        // current user.
        holder.mAudienceVipImageView.setVisibility(View.GONE);
        holder.mAudienceXunImageView.setVisibility(View.GONE);
        holder.mAudienceAgentImageView.setVisibility(View.GONE);
        final User user = mUserList.get(position);
        holder.mAudienceNickNameTextView.setText(user.masterNick);
        if (user.selected) {
            holder.mAudienceCMDLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mAudienceCMDLayout.setVisibility(View.GONE);
        }
        // 点击名字选中
        final ViewHolder rowHolder = holder;
        // A tap selects this user alone: every selected flag is cleared, then this row's flag is
        // toggled from its command bar's current visibility, and notifyDataSetChanged rebinds all
        // rows from the flags.
        holder.mAudienceUserListLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the callback returns false, the tap is ignored and the selection stays as
                // it was.
                boolean isSelf = mAudienceUserClickCallbackListener.onSelf(user);
                if (!isSelf) {
                    return;
                }

                for (int i = 0; i < mUserList.size(); i++) {
                    User user = mUserList.get(i);
                    user.selected = false;
                }

                // The bar's visibility still shows the state from before the flags were cleared,
                // so a second tap on the same user deselects it, while a tap on another user opens
                // that user's bar.
                int isVisable = rowHolder.mAudienceCMDLayout.getVisibility();
                if (isVisable == View.VISIBLE) {
                    rowHolder.mAudienceCMDLayout.setVisibility(View.GONE);
                    mUserList.get(position).selected = false;
                } else {
                    rowHolder.mAudienceCMDLayout.setVisibility(View.VISIBLE);
                    mUserList.get(position).selected = true;
                }
                notifyDataSetChanged();
            }
        });

        // 踢的按钮
        boolean canKick = mAudienceUserClickCallbackListener.onCanKick(user);
        // When kick is not allowed, the button is greyed and made unclickable.
        if (!canKick) {
            holder.mAudienceKick.setClickable(false);
            holder.mAudienceKick.setTextColor(Color.GRAY);
        } else {
            holder.mAudienceKick.setClickable(true);
            holder.mAudienceKick.setTextColor(Color.WHITE);
            holder.mAudienceKick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // 踢出
                    mAudienceUserClickCallbackListener.onKick(user);

                    // Rebinds after the kick callback so the rows reflect any change it made to
                    // the list or the users.
                    notifyDataSetChanged();
                }
            });
        }

        // 公聊
        holder.mAudiencePublicChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAudienceUserClickCallbackListener.onPublicChat(user);
            }
        });

        // 私聊
        holder.mAudiencePrivateChat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAudienceUserClickCallbackListener.onPrivateChat(user);
            }
        });

        // Ids starting with "-" belong to visitors, whose number is left empty.
        if (!checkVistor(user.masterId)) {
            // A registered user's number is shown in parentheses, for example "(12345)".
            holder.mAudienceNumberTextView.setText("(" + user.masterNo + ")");
        } else {
            holder.mAudienceNumberTextView.setText("");
        }
        holder.mAudienceLevelImageView.setImageResource(NativeSourceUtils.getResByFanlevel(user.fanLevel));
        holder.mAudienceMasterLevelImageView.setImageResource(NativeSourceUtils.getResByMasterlevel(user.masterLevel));

        // add vip image
        if (NativeSourceUtils.getResByVipType(user.vipType) != -1) {
            holder.mAudienceVipImageView.setImageResource(NativeSourceUtils.getResByVipType(user.vipType));
            holder.mAudienceVipImageView.setVisibility(View.VISIBLE);
        }

        // add a xun logo
        if (user.userType == 10) {
            holder.mAudienceXunImageView.setImageResource(R.drawable.mshow_room_chat_icon_xun);
            holder.mAudienceXunImageView.setVisibility(View.VISIBLE);
        }

        // add manager and super manager icon
        if (user.userType == 40 || user.roomRole == 4) {
            holder.mAudienceXunImageView.setImageResource(R.drawable.mshow_room_chat_icon_admin);
            holder.mAudienceXunImageView.setVisibility(View.VISIBLE);
        }

        // add agent logo
        if (user.agent == 1) {
            holder.mAudienceAgentImageView.setImageResource(R.drawable.mshow_room_chat_icon_agent);
            holder.mAudienceAgentImageView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Throws NullPointerException on a null id, so each User needs a masterId.
     */
    public boolean checkVistor(String id) {
        if (id.startsWith("-")) {
            return true;
        } else {
            return false;
        }
    }

    static class ViewHolder {
        boolean selected;
        LinearLayout mAudienceCMDLayout, mAudienceUserListLayout;
        ImageView mAudienceLevelImageView, mAudienceMasterLevelImageView, mAudienceVipImageView, mAudienceXunImageView,
                mAudienceAgentImageView;
        TextView mAudienceNickNameTextView, mAudienceNumberTextView, mAudiencePublicChat, mAudiencePrivateChat,
                mAudienceKick;
    }
}
