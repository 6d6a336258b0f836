/*
 * Binds ChatLiveBean rows that show an avatar cover, a name, a distance and a chat button whose
 * label follows the bean's dashan state. Each row holder owns a MediaPlayer and is recorded in
 * mVhList, so stopAllVideoPlayback can reset every player, including those of off-screen recycled
 * rows. Row clicks go to the inherited item click listener and chat button clicks go to
 * ActionListener; both look up the bean by the holder's current adapter position.
 */
package cn.cydano.main.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydano.common.adapter.RefreshAdapter;
import cn.cydano.common.glide.ImgLoader;
import cn.cydano.main.R;
import cn.cydano.main.utils.VideoPlayerUtil;
import cn.cydano.one.bean.ChatLiveBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页用户列表（最新/附近/关注共用）
 */
public class MainHomeNewAdapter extends RefreshAdapter<ChatLiveBean> {

    private ActionListener mActionListener;
    /**
     * Grows with each holder created and is never trimmed.
     */
    private final List<Vh> mVhList = new ArrayList<>();

    public MainHomeNewAdapter(Context context) {
        super(context);
    }

    public void setActionListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Vh vh = new Vh(mInflater.inflate(R.layout.item_main_home, parent, false));
        mVhList.add(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((Vh) holder).setData(mList.get(position));
    }

    // 更新某个用户的搭讪状态
    public void onDashanChanged(String uid, int dashan) {
        // Every row with a matching id is updated, so duplicate entries all change; rows with a
        // null id never match.
        for (int i = 0; i < mList.size(); i++) {
            ChatLiveBean bean = mList.get(i);
            if (bean.getId() != null && bean.getId().equals(uid)) {
                bean.setDashan(dashan);
                notifyItemChanged(i);
            }
        }
    }

    public void stopAllVideoPlayback() {
        for (Vh vh : mVhList) {
            // Resets each player and shows its cover again.
            VideoPlayerUtil.stop(vh.mCover, vh.mVodPlayer);
        }
    }

    public interface ActionListener {
        void onChatClick(ChatLiveBean bean);
    }

    public class Vh extends RecyclerView.ViewHolder {

        public ImageView mCover;
        public TextureView mPlayerView;
        /**
         * One player per holder, created with it and reused across rebinds.
         */
        public MediaPlayer mVodPlayer = new MediaPlayer();
        TextView mName;
        TextView mDistance;
        TextView mBtnChat;

        public Vh(View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.cover);
            mPlayerView = itemView.findViewById(R.id.player_view);
            mName = itemView.findViewById(R.id.name);
            mDistance = itemView.findViewById(R.id.distance);
            mBtnChat = itemView.findViewById(R.id.btn_chat);
            // One listener serves both the row and the chat button; onClick tells them apart by
            // the view that was clicked.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Vh.this.onClick(v);
                }
            };
            itemView.setOnClickListener(listener);
            mBtnChat.setOnClickListener(listener);
        }

        void setData(ChatLiveBean bean) {
            // Holders are reused for other beans, so the previous row's video is stopped and its
            // cover shown before the new data is bound.
            VideoPlayerUtil.stop(mCover, mVodPlayer); // 复用时停掉原来的视频
            ImgLoader.display(mContext, bean.getAvatar(), mCover);
            mName.setText(bean.getUserNiceName());
            // A distance of "3.2" shows as "3.2km"; null or empty shows nothing.
            mDistance.setText(TextUtils.isEmpty(bean.getDistance()) ? "" : bean.getDistance() + "km");
            // A dashan of 1 shows the already-chatted label; any other value shows the chat label.
            mBtnChat.setText(bean.getDashan() == 1 ? R.string.main_home_chatted : R.string.main_home_chat);
        }

        void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) when the row has no current position,
            // and the list may have shrunk since binding, so such clicks are ignored.
            if (position < 0 || position >= mList.size()) {
                return;
            }
            ChatLiveBean bean = mList.get(position);
            // Any view other than the row itself is the chat button.
            if (v != itemView) {
                if (mActionListener != null) {
                    mActionListener.onChatClick(bean);
                }
            } else if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(bean, position);
            }
        }
    }
}
