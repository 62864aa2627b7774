/*
 * Shows the current guidebook or coupon-book themes in a list and lets the user reorder them one
 * step or all the way to the top or bottom, delete a theme's file, or sort by category. mBackup is
 * the working order; refreshDestList copies it into mArray, redraws the ListBox and sets which
 * buttons are enabled, and every edit goes through it. The scroll listener caches the visible
 * window so the up and down moves can keep the selection on screen. Leaving with Back writes each
 * item's position into shared preferences, which getGuidebookOrder and setGuidebookOrder read and
 * write.
 */
package com.tortafen.ui.info;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.navi.Position;
import com.tortafen.receiver.valnevel.NaviKingService;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIControl;
import com.tortafen.ui.UIMessage;
import com.tortafen.utility.SettingsManager;
import com.tortafen.widget.CompositeButton;
import com.tortafen.widget.ListBox;
import com.tortafen.widget.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UIThemeSort extends UIControl {
	private CompositeButton mBtnBack;
	private CompositeButton mBtnTop;
	private CompositeButton mBtnBottom;
	private CompositeButton mBtnUp;
	private CompositeButton mBtnDown;
	private CompositeButton mBtnDelete;
	private CompositeButton mBtnSort;
	private CompositeButton mBtnLeftDel;

	/**
	 * Index into both mArray and mBackup; set to -1 when the list is empty so the move and delete
	 * buttons disable.
	 */
	private int mSelIndex = 0;
	private int mVisibleItemCount = 0;
	private int mTotalItemCount = 0;
	private int mCurrFirstVisibleIndex = 0;
	private int mDestCount;
	/**
	 * Rebuilt with one Position per theme on every refresh; only its length follows the theme
	 * count.
	 */
	private Position[] mDestList;
	/**
	 * Display copy given to the ListBox, rebuilt from mBackup by updateList.
	 */
	private ArrayList<ListItem> mArray;
	/**
	 * Working order that the swaps, deletion and sort change.
	 */
	private ArrayList<ListItem> mBackup;
	private ListBox mList;

	@Override
	protected void init() {
		CompositeButton btnHome = (CompositeButton) view
				.findViewById(R.id.btn_home);
		mBtnBack = (CompositeButton) view.findViewById(R.id.btn_back);
		mBtnDown = (CompositeButton) view.findViewById(R.id.navi_btn_down);
		mBtnUp = (CompositeButton) view.findViewById(R.id.navi_btn_up);
		mBtnTop = (CompositeButton) view.findViewById(R.id.navi_btn_top);
		mBtnBottom = (CompositeButton) view.findViewById(R.id.navi_btn_bottom);
		mBtnDelete = (CompositeButton) view.findViewById(R.id.navi_btn_delete);
		mBtnSort = (CompositeButton) view.findViewById(R.id.navi_btn_sort);
		mBtnLeftDel = (CompositeButton) view.findViewById(R.id.btn_del);
		TextView view1 = (TextView) view.findViewById(R.id.sort_label_name);

		mArray = new ArrayList<ListItem>();
		mBackup = new ArrayList<ListItem>();

		mList = (ListBox) view.findViewById(R.id.destination_list);
		// Starts with an empty list; the real items arrive in onEnter.
		mList.initListData(new ArrayList<ListItem>());

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) { // 表單選取訂的event
				NaviKingService.beepValneVelHome();

				mSelIndex = position;
				mList.setSelection(mSelIndex);
				mList.setHighlightPos(mSelIndex);
				
				// The redraw below can reset the scroll position, so the first visible row is
				// saved first and restored after.
				int pos = mCurrFirstVisibleIndex;
				mList.refreshListData(mArray);
				refreshDestList();
				mList.setFirstVisiblePos(pos);
			}
		});
		
		mList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Cached for the up and down handlers, which need the visible window to decide
				// whether to scroll.
				mCurrFirstVisibleIndex = firstVisibleItem;
				mVisibleItemCount = visibleItemCount;
				mTotalItemCount = totalItemCount;
				
			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {// 按下home，回到主畫面
				NaviKingService.beepValneVelHome();
				SceneManager.setUIView(R.layout.home);
			}
		});

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				// Each item's index is stored under its text, so list position becomes the saved
				// order the theme list reads.
				for (int i = 0; i < mArray.size(); i++) {
					setGuidebookOrder((mArray.get(i)).getText(), i);
				}

				UIGuidebookThemeList control = (UIGuidebookThemeList) SceneManager
						.getController(R.layout.info_guidebook_theme_list);
				control.needRefresh();

				returnToPrevious();
			}
		});

		mBtnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				if (mDestCount >= 2 && mSelIndex + 1 <= mDestCount - 1) {
					ExchangeItem(mSelIndex, mSelIndex + 1);
					mSelIndex++;
					refreshDestList();
					
					// Keeps the scroll position unless the list overflows and the selection has
					// reached the last visible row or above. Otherwise it scrolls so the selection
					// is second from the bottom: with 5 visible, first 0 and selection moved to 4,
					// 4 >= 4, so first becomes 4-5+2 = 1.
					if(!(mTotalItemCount > mVisibleItemCount && (mSelIndex >= (mCurrFirstVisibleIndex+mVisibleItemCount-1) || mSelIndex < mCurrFirstVisibleIndex)))
						mList.setFirstVisiblePos(mCurrFirstVisibleIndex);
					else
						mList.setFirstVisiblePos((mSelIndex >= mVisibleItemCount-1) ? mSelIndex-mVisibleItemCount+2 : 0);
				}
			}
		});

		mBtnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				if (mDestCount >= 2 && mSelIndex - 1 >= 0) {
					ExchangeItem(mSelIndex, mSelIndex - 1);
					mSelIndex--;
					refreshDestList();
					
					// On the way up the scroll only needs to move once the selection passes above
					// the first visible row, and that row then becomes the first shown.
					if(!(mTotalItemCount > mVisibleItemCount && (mSelIndex >= (mCurrFirstVisibleIndex+mVisibleItemCount) || mSelIndex < mCurrFirstVisibleIndex)))
						mList.setFirstVisiblePos(mCurrFirstVisibleIndex);
					else
						mList.setFirstVisiblePos(mSelIndex);
				}
			}
		});

		mBtnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				if (mDestCount >= 2) {
					// Moves by repeated adjacent swaps and refreshes after each one, so the items
					// in between each shift down by one.
					while (mSelIndex > 0) {
						ExchangeItem(mSelIndex, mSelIndex - 1);
						mSelIndex--;
						refreshDestList();
						mList.setFirstVisiblePos(0);
					}
				}
			}
		});

		mBtnBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				if (mDestCount >= 2) {
					// Mirrors the top loop, swapping forward until the selection is the last
					// index.
					while (mSelIndex < mDestCount - 1) {
						ExchangeItem(mSelIndex, mSelIndex + 1);
						mSelIndex++;
						refreshDestList();
						mList.setFirstVisiblePos(mSelIndex);
					}
				}
			}
		});

		mBtnLeftDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();
				// No selection exists when the list is empty.
				if (mSelIndex < 0)
					return;

				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog
						.setMessageTitle(activity
								.getString(R.string.share_confirm_delete));
				msgDialog.setMessageBody(activity
						.getString(R.string.guidebook_delete_msg));
				msgDialog
						.setPositiveButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();
								// The item's tag string is used as the file path of the theme, and
								// that file is removed from storage.
								File df = new File((mArray.get(mSelIndex))
										.getTagStr());
								df.delete();
								mBackup.remove(mSelIndex);

								UIGuidebookThemeList ctrl = (UIGuidebookThemeList) SceneManager
										.getController(R.layout.info_guidebook_theme_list);
								ctrl.needRefresh();

								msgDialog.dismiss();

								// With no themes left, the screen jumps straight back to the theme
								// list.
								if (mBackup.size() == 0)
									SceneManager
											.setUIView(R.layout.info_guidebook_theme_list);

								// Steps back one place so the index stays in range after removal;
								// deleting index 3 of 4 leaves 2.
								if (mSelIndex > 0)
									mSelIndex--;
								refreshDestList();
							}
						});
				msgDialog.show();
			}
		});

		mBtnSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NaviKingService.beepValneVelHome();

				final UIMessage msgDialog = new UIMessage(activity);
				msgDialog.setMessageTitle("排序");
				msgDialog.setMessageBody(activity
						.getString(R.string.guidebook_sort_msg1));
				msgDialog.setMessageBodyText(activity
						.getString(R.string.guidebook_sort_msg2),
						android.view.Gravity.CENTER, 0);
				msgDialog
						.setPositiveButtonListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								NaviKingService.beepValneVelHome();

								// Stores 1000 as every item's saved order before sorting.
								for (int i = 0; i < mArray.size(); i++) {
									setGuidebookOrder((mArray.get(i)).getText(),
											1000);
								}

								if (mBackup.size() >= 2) {
									Collections.sort(mBackup, new Comparator<ListItem>() {
										@Override
										public int compare(ListItem object1,
												ListItem object2) {
											// Items whose category text equals this literal go
											// last: the result is positive when only object1
											// matches, negative when only object2 does, and 0 when
											// both do.
											boolean un1 = object1.getText2().compareTo("不分類") == 0;
											boolean un2 = object2.getText2().compareTo("不分類") == 0;

											if (un1 || un2)
												return (un1 ? 1 : 0) - (un2 ? 1 : 0);

											// Descending by first byte of the category text, so
											// for "A" (65) and "B" (66), compare(A, B) = 1 and B
											// comes first.
											return firstByte(object2.getText2())
													- firstByte(object1.getText2());
										}
									});
								}

								refreshDestList();
								msgDialog.dismiss();
							}
						});
				msgDialog.show();
			}
		});

		// Every button except Back starts disabled until updateList has an item count and a
		// selection.
		mBtnTop.setDisabled(true);
		mBtnBottom.setDisabled(true);
		mBtnDown.setDisabled(true);
		mBtnUp.setDisabled(true);
		mBtnDelete.setDisabled(true);
		mBtnSort.setDisabled(true);
	}

	/**
	 * Reads from mArray but writes into mBackup; this works because updateList has just made
	 * mArray a copy of mBackup.
	 */
	private void ExchangeItem(int Index1, int Index2) {
		ListItem temp = mArray.get(Index1);
		mBackup.set(Index1, mArray.get(Index2));
		mBackup.set(Index2, temp);
	}

	/**
	 * Uses the platform default charset, so multibyte text is compared by its lead byte. An empty
	 * string gives -129, which is below any byte value, so it sorts after every non-empty
	 * category.
	 */
	private static int firstByte(String s) {
		byte[] b = s.getBytes();
		return (b.length > 0) ? b[0] : -129;
	}

	@Override
	protected void loadSubViews() {

	}

	@Override
	protected void onEnter() {
		super.onEnter();

		// Selection restarts at the first theme on each entry, before the list is loaded from the
		// theme list controller.
		mSelIndex = 0;

		UIGuidebookThemeList control = (UIGuidebookThemeList) SceneManager
				.getController(R.layout.info_guidebook_theme_list);
		control.GetList(mBackup);

		refreshDestList();
	}

	@Override
	protected void onExit() {
		super.onExit();
	}

	@Override
	protected void unloadSubViews() {
	}

	private void refreshDestList() {
		fillDestList();
		updateList();
	}

	private void fillDestList() {
		// Sets the item count that the move handlers check; an empty list forces mSelIndex to -1.
		mDestCount = mBackup.size();
		if (mDestCount == 0) {
			mSelIndex = -1;
			mBtnTop.setDisabled(true);
			mBtnBottom.setDisabled(true);
			mBtnDelete.setDisabled(true);
			mBtnUp.setDisabled(true);
			mBtnDown.setDisabled(true);
			mBtnSort.setDisabled(true);
		} else {
			if (mDestList != null) {
				for (int i = 0; i < mDestList.length; i++) {
					// Old entries are cleared before the array is replaced at the new size.
					mDestList[i].Clear();
					mDestList[i] = null;
				}
			}

			mDestList = new Position[mDestCount];
			for (int i = 0; i < mDestCount; i++) {
				mDestList[i] = new Position();
			}
		}
	}

	private void updateList() {
		mArray.clear();
		mArray.addAll(mBackup);

		// Selection and highlight are only set when there is a row to point at.
		if (mArray.size() > 0) {
			mList.setSelection(mSelIndex);
			mList.setHighlightPos(mSelIndex);
		}

		mList.refreshListData(mArray);

		if (mSelIndex >= 0) {
			mBtnDelete.setDisabled(false);
			// The last row cannot move down and the first row cannot move up, so those buttons are
			// disabled at each end.
			if (mSelIndex + 1 == mArray.size()) {
				mBtnBottom.setDisabled(true);
				mBtnDown.setDisabled(true);
			} else {
				mBtnBottom.setDisabled(false);
				mBtnDown.setDisabled(false);
			}

			if (mSelIndex == 0) {
				mBtnTop.setDisabled(true);
				mBtnUp.setDisabled(true);
			} else {
				mBtnTop.setDisabled(false);
				mBtnUp.setDisabled(false);
			}
		} else {
			mBtnDelete.setDisabled(true);
			mBtnDown.setDisabled(true);
			mBtnUp.setDisabled(true);
			mBtnTop.setDisabled(true);
			mBtnBottom.setDisabled(true);
		}

		// Sorting needs at least two items.
		if (mArray.size() > 1)
			mBtnSort.setDisabled(false);
		else
			mBtnSort.setDisabled(true);
	}

	/**
	 * The preferences file depends on the theme list's type (0 for guidebooks, otherwise coupon
	 * books). Names never saved return -1.
	 */
	public static int getGuidebookOrder(String Name) {
		int Type = UIGuidebookThemeList.getType();
		SharedPreferences pref = SettingsManager
				.getSharedPreferences((Type == 0) ? "GuidebookSort"
						: "CouponbookSort");

		return pref.getInt(Name, -1);
	}

	public static void setGuidebookOrder(String Name, int Order) {
		int Type = UIGuidebookThemeList.getType();
		SharedPreferences.Editor editor = SettingsManager
				.getSharedPreferences((Type == 0) ? "GuidebookSort"
						: "CouponbookSort").edit();
		editor.putInt(Name, Order);
		// commit writes synchronously, so the order is saved before the handler goes on.
		editor.commit();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		Log.i("NaviKing", toString() + ".onKeyPressed(), keyCode = " + keyCode);
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			CompositeButton btnBack = (CompositeButton) view
					.findViewById(R.id.btn_back);
			// The hardware Back key runs the on-screen Back handler, and so saves the order, only
			// when that button is shown and enabled.
			if (btnBack.isShown() && btnBack.isDisabled() != true) {
				View.OnClickListener ClickListener = btnBack
						.getOnClickListener();

				if (ClickListener != null)
					ClickListener.onClick(btnBack);
			}

			// Back is always reported as handled, even when the button is hidden or disabled.
			handled = true;
			break;
		default:
			handled = super.onKeyPressed(keyCode, event);
			break;
		}

		return handled;
	}
}
