/*
 * Lists the teacher's messages in a pull-to-refresh list that loads when the view is created and
 * on each header pull. Each load fetches into a new list through TeacherRequest. On success it
 * replaces the contents of the shared messages list that the adapter reads and toggles an
 * empty-state text. A tap marks the message read on the server, hides its new marker when that
 * succeeds, and opens a detail activity with the item's texts.
 */
package com.neusoft.neuchild.xuetang.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.neuchild.adapter.BaseRecordAdapter;
import com.neusoft.neuchild.api.ApiCallback;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.neusoft.neuchild.customerview.pulltorefresh.PullToRefreshView;
import com.neusoft.neuchild.utils.AnalyticsUtils;
import com.neusoft.neuchild.utils.DeviceUtils;
import com.neusoft.neuchild.xuetang.teacher.R;
import com.neusoft.neuchild.xuetang.teacher.activity.TeacherMessageDetailActivity;
import com.neusoft.neuchild.xuetang.teacher.common.StringUtils;
import com.neusoft.neuchild.xuetang.teacher.data.BookInfo;
import com.neusoft.neuchild.xuetang.teacher.data.ChapterItem;
import com.neusoft.neuchild.xuetang.teacher.data.UserInfoStore;
import com.neusoft.neuchild.xuetang.teacher.network.TeacherRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表Fragment
 */
public class TeacherMessageListFragment extends ActionBarFragment {
	private PullToRefreshAdapterView pullRefreshView;
	private ListView listView;
	private TextView emptyView;
	/**
	 * The parsed getAuthor() of the stored BookInfo, or -1 when none is stored. It is sent with
	 * every load and mark-read request.
	 */
	private int teacherId;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place. Assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private List<ChapterItem> messages;
	private MessageAdapter adapter;
	private TeacherRequest messageService;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		BookInfo teacherInfo = new UserInfoStore(getActivity()).loadBookInfo();
		teacherId = teacherInfo == null ? -1 : StringUtils
				.parseInt(teacherInfo.getAuthor());
		messageService = new TeacherRequest(getActivity(), this);
		// bindViews must have assigned pullRefreshView before refresh is called on the next line.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Starts the initial refresh as soon as the view exists, instead of waiting for a pull.
		pullRefreshView.refresh();
		return view;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_teacher_message_list,
				container, false);
	}

	@Override
	public void bindViews(View view) {
		pullRefreshView = (PullToRefreshAdapterView) view
				.findViewById(R.id.xtteachermessagelistPullToRefreshView);
		listView = (ListView) view
				.findViewById(R.id.xtteachermessageListView);
		emptyView = (TextView) view
				.findViewById(R.id.xtteachermessagelistEmptyTxtView);
	}

	@Override
	public void setupViews(View view) {
		// The empty text stays hidden until a load result decides.
		emptyView.setVisibility(View.GONE);
		messages = new ArrayList<ChapterItem>();
		adapter = new MessageAdapter(messages);
		pullRefreshView.setPullMode(0);
		pullRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView<?> view) {
						loadMessages();

					}
				});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {

				// Should hide keyboard at this especial point
				DeviceUtils.hideKeyboard(v.getContext());
				AnalyticsUtils.onEvent(getActivity(), "教师端消息列表",
						"消息点击");

				// Marks the message as read on the server. The new marker is hidden only on status
				// 0, by marking the clicked item read and rebinding the list. The detail screen opens
				// without waiting for this response.
				final ChapterItem clickedItem = messages.get(position);
				messageService.markTeacherNewsRead(
						clickedItem.getId(), teacherId,
						new ApiCallback.RequestCallback() {
							@Override
							public void onResult(int status, String message) {
								if (status == 0) {
									clickedItem.setUnlocked(true);
									adapter.notifyDataSetChanged();
								}
							}
						});
				Intent intent = new Intent(getActivity(),
						TeacherMessageDetailActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen gets getTitle() as its title, getCoverUrl() as the message
				// title and getSubtitle() as the message text.
				bundle.putString("xt_intent_title", messages
						.get(position).getTitle());
				bundle.putString("xt_intent_message_title", messages
						.get(position).getCoverUrl());
				bundle.putString("xt_intent_message_text", messages
						.get(position).getSubtitle());
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});
	}

	/**
	 * Filling a separate pendingMessages list keeps the visible items untouched until a status-0
	 * result. A failed load keeps the old items and only shows the empty text.
	 */
	private void loadMessages() {
		final List<ChapterItem> pendingMessages = new ArrayList<ChapterItem>();
		messageService.requestTeacherNews(teacherId, pendingMessages,
				new ApiCallback.RequestCallback() {
					@Override
					public void onResult(int status, String message) {
						if (status == 0) {
							messages.clear();
							messages.addAll(pendingMessages);
							adapter.notifyDataSetChanged();
							// For example, a success with 0 items shows the empty text, and a
							// success with 3 items hides it.
							emptyView.setVisibility(messages.size() > 0 ? View.GONE
									: View.VISIBLE);

						} else {
						    emptyView.setVisibility(View.VISIBLE);
						}
						// Called in both branches, so the refresh header is released whatever the
						// result.
						pullRefreshView.onRefreshComplete();
					}
				});
	}

	/**
	 * Holds the three cell views, looked up once for each inflated row.
	 */
	public static class MessageViewHolder extends BaseRecordAdapter.BaseViewHolder {
		RelativeLayout container;
		ImageView newMarker;
		TextView contentText;

		public MessageViewHolder(View itemView) {
			super(itemView);
			container = (RelativeLayout) itemView
					.findViewById(R.id.xtcellteachermessageRLayout);
			newMarker = (ImageView) itemView
					.findViewById(R.id.xtcellteachermessageNewImgView);
			contentText = (TextView) itemView
					.findViewById(R.id.xtcellteachermessageTxtView);
		}
	}

	private static class MessageAdapter extends BaseRecordAdapter<MessageViewHolder> {
		private List<ChapterItem> messages;

		/**
		 * Raw List parameter. The same instance goes to the base class and to this field, so
		 * bindViewHolder reads exactly the list the fragment changes.
		 */
		public MessageAdapter(List messages) {
			super(messages);
			this.messages = messages;
		}

		@Override
		public MessageViewHolder createViewHolder(ViewGroup parent) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.xt_cell_teacher_message, parent, false);
			return new MessageViewHolder(view);
		}

		@Override
		public void bindViewHolder(MessageViewHolder holder, int position) {
			// 已读：透明 未读：显示
			holder.newMarker.setVisibility(messages.get(position).isUnlocked() ? View.INVISIBLE : View.VISIBLE);
			// Each cell shows only the item's title.
			holder.contentText.setText(messages.get(position).getTitle());
		}

	}

	@Override
	public String getTitle() {
		return "教师端消息列表";
	}

}
