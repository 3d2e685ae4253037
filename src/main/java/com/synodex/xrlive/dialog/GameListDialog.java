/*
 * Fetches a JSON array of games when the view is built and adds one GameItemView per entry to a
 * linear layout. A text shows when no games come back. Tapping a game opens a WebViewDialog with
 * that game's url and name, then closes this list. The window is only as tall as its content.
 */
package com.synodex.xrlive.dialog;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synodex.xrlive.R;
import com.synodex.xrlive.components.GameItemView;
import com.synodex.xrlive.task.GetHttpTask;
import com.synodex.xrlive.task.GetImageCodeTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏列表：从服务器取游戏，点击在网页窗口里打开
 */
public class GameListDialog extends BaseDialog {

    private LinearLayout mGameLayout;
    private TextView mEmptyTxt;

    public GameListDialog() {
        setLayoutID(R.layout.dialog_game_list);
    }

    @Override
    public void initView() {
        mGameLayout = view.findViewById(R.id.game_list_layout);
        mEmptyTxt = view.findViewById(R.id.tv_game_empty);
        // The request starts in initView, so every newly built view fetches and fills its own
        // layout.
        getData();
    }

    private void getData() {
        GetHttpTask task = new GetHttpTask(getContext());
        task.execute("https://www.livehall.example/index/mobileapp/getgames", "r=" + Math.random());
        task.setOnImageCodeListener(new GetImageCodeTask.OnImageCodeListener() {
            @Override
            public void onGetCode(String code) {
                // A reply that arrives after the fragment is detached is ignored, since building
                // item views needs a context.
                if (getContext() == null) {
                    return;
                }
                try {
                    // Each element must be an object with string icon and name fields.
                    JSONArray games = new JSONArray(code);
                    // The empty text shows only for a zero-length array.
                    mEmptyTxt.setVisibility(games.length() > 0 ? View.GONE : View.VISIBLE);
                    for (int i = 0; i < games.length(); i++) {
                        // Declared final so the click listener can read this entry later.
                        final JSONObject game = games.getJSONObject(i);
                        GameItemView item = new GameItemView(getContext());
                        item.setView(game.getString("icon"), game.getString("name"));
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebViewDialog dialog = new WebViewDialog();
                                // optString yields "" for a missing url or name, instead of
                                // throwing at tap time.
                                dialog.url = game.optString("url");
                                dialog.title = game.optString("name");
                                // Shown before dismiss, while this dialog is still attached to its
                                // fragment manager.
                                dialog.show(getFragmentManager(), "game");
                                dismiss();
                            }
                        });
                        mGameLayout.addView(item);
                    }
                } catch (JSONException e) {
                    // Items added before a malformed entry stay in place. For example, if entry 3
                    // lacks name, the first two games show along with the empty text.
                    mEmptyTxt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onGetBitmap(Bitmap bitmap) {
            }
        });
    }

    @Override
    protected int windowHeight() {
        // Overrides the full-window default, so the sheet wraps its list.
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }
}
