/*
 * Binds ReplyToMeModel items to rows inflated from the no-post layout. bindItem sets nothing on
 * the holder, so each row shows that layout unchanged, and createHolder and bindItem are protected
 * hooks a subclass can override.
 */
package com.dratetia.libraries.clforum.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratetia.libraries.clforum.R;
import com.dratetia.libraries.clforum.model.forum.ReplyToMeModel;
import com.dratetia.libraries.clui.adapter.ItemBinder;

public class NoPostAdapter extends ItemBinder {
    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return createHolder(layoutInflater,parent);
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Object item) {
        // The holder must be a NoPostHolder and the item a ReplyToMeModel, or the casts throw
        // ClassCastException.
        bindItem((NoPostHolder) holder, (ReplyToMeModel) item);
    }

    protected NoPostHolder createHolder(LayoutInflater layoutInflater,ViewGroup viewGroup){
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = layoutInflater.inflate(R.layout.clforum_no_post_layout,viewGroup,false);
        return new NoPostHolder(itemView);
    }

    protected void bindItem(NoPostHolder holder,ReplyToMeModel item){

    }

    static class NoPostHolder extends RecyclerView.ViewHolder{

        NoPostHolder(View itemView) {
            super(itemView);
        }
    }
}
