/*
 * Shows up to three round inviter avatars from a list. The view inflates a layout that holds three
 * image slots, and setDatas loads the image of each of the first three entries into the slot with
 * the same index.
 */
package com.yc.klct.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.base.glide.GlideHelper;
import com.android.base.helper.ViewHelper;
import com.android.base.util.ListUtil;
import com.android.base.view.RadiusImageView;
import com.yc.klct.R;
import com.yc.klct.remote.model.VmApprenticeIndex;

import java.util.List;

public class IncomeFriendView extends FrameLayout {
    private View contentView;
    private RadiusImageView avatar1,avatar2,avatar3;

    public IncomeFriendView(@NonNull Context context) {
        this(context, null);
    }

    public IncomeFriendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncomeFriendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        contentView = ViewHelper.inflate(R.layout.layout_income_avatars,this);
        avatar1 = contentView.findViewById(R.id.ri_img_1);
        avatar2 = contentView.findViewById(R.id.ri_img_2);
        avatar3 = contentView.findViewById(R.id.ri_img_3);
    }

    /**
     * Only indices 0 to 2 are read. A null entry or a null prenticeImg skips that slot without
     * shifting later entries. For example, [A, null, C, D] shows slots 1 and 3 and ignores D.
     * Nothing is ever hidden here, so avatars shown by an earlier call stay visible.
     */
    public void setDatas(List<VmApprenticeIndex> datas){
        if(ListUtil.isNotEmpty(datas)){
            for(int i=0; i<datas.size() && i <= 2; i++){
                VmApprenticeIndex apprenticeIndex  = datas.get(i);
                if(apprenticeIndex == null || apprenticeIndex.prenticeImg == null){
                    continue;
                }
                if(i == 0){
                    ViewHelper.show(avatar1);
                    // The launcher icon is shown as the placeholder until the image loads.
                    GlideHelper.with(getContext())
                            .load(apprenticeIndex.prenticeImg)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(avatar1);
                }else if(i == 1){
                    ViewHelper.show(avatar2);
                    GlideHelper.with(getContext())
                            .load(apprenticeIndex.prenticeImg)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(avatar2);
                }else if(i == 2){
                    ViewHelper.show(avatar3);
                    GlideHelper.with(getContext())
                            .load(apprenticeIndex.prenticeImg)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(avatar3);
                }
            }
        }
    }
}
