/*
 * Dislike dialog for the openadsdk library that builds its own ListView of filter word names in
 * code rather than from a layout resource, so the abstract class's layout hooks return empty
 * values. Tapping a row dismisses the dialog and hands the matching FilterWord to the listener set
 * through setOnDislikeItemClick, which must be set before any row is tapped.
 */
package com.qualevio.luxmeter.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的不喜欢原因弹窗：列出广告的过滤词，点中的通过 OnDislikeItemClick 回传
 */
public class LuxDislikeDialog extends TTDislikeDialogAbstract {
    private List<FilterWord> filterWords;
    private OnDislikeItemClick onDislikeItemClick;

    public LuxDislikeDialog(Context context, List<FilterWord> filterWords, PersonalizationPrompt personalizationPrompt) {
        super(context);
        this.filterWords = filterWords;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        // Names are added in list order, so a row's position indexes straight back into
        // filterWords in the click handler.
        for (FilterWord filterWord : filterWords) {
            names.add(filterWord.getName());
        }
        //没有布局文件，列表用代码建立
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                dismiss();
                onDislikeItemClick.onItemClick(filterWords.get(position));
            }
        });
        setContentView(listView);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        this.onDislikeItemClick = onDislikeItemClick;
    }

    /**
     * A layout id of 0, an empty id array and null params fit this dialog because onCreate sets a
     * code-built ListView as the content view directly.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[0];
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }
}
