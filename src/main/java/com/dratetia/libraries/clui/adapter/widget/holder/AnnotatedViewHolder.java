/*
 * ViewHolder that fills its own view fields by reflection in its constructor. A field annotated
 * with ViewId gets the view with that resource id. A field annotated with ViewName gets the view
 * whose id resource has that name in the app package. Unannotated fields, ignored fields and
 * fields with id 0 are left alone.
 */
package com.dratetia.libraries.clui.adapter.widget.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratetia.libraries.clui.annotation.ViewId;
import com.dratetia.libraries.clui.annotation.ViewName;

import java.lang.reflect.Field;

/**
 * 带注解的ViewHolder
 */
public class AnnotatedViewHolder extends RecyclerView.ViewHolder {

    public AnnotatedViewHolder(View itemView) {
        super(itemView);

        // Walks every class from the concrete subclass up to RecyclerView.ViewHolder, so annotated fields
        // in superclasses are bound too.
        Class<?> clazz = getClass();
        // This loop stops at RecyclerView.ViewHolder, so fields of that class and of its
        // supertypes are never scanned.
        while (clazz != RecyclerView.ViewHolder.class) {
            initAnnotation(itemView, clazz);
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 初始化注解
     */
    private void initAnnotation(View itemView, Class<?> clazz) {
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Private fields can be set because access checks are turned off before each field is
            // written.
            field.setAccessible(true);

            int id;
            ViewId viewId = field.getAnnotation(ViewId.class);
            if (viewId != null) {
                // ViewId takes precedence; ViewName is read only when ViewId is absent.
                if (viewId.ignore()) {
                    continue;
                }
                id = viewId.resId();
            } else {
                ViewName viewName = field.getAnnotation(ViewName.class);
                if (viewName == null || viewName.ignore()) {
                    continue;
                }
                // Only id resources are bound; any other type is skipped.
                if (!"id".equals(viewName.type())) {
                    continue;
                }
                // getIdentifier returns 0 for an unknown name, so the id check below then skips
                // that field.
                id = itemView.getResources().getIdentifier(viewName.name(), viewName.type(),
                        itemView.getContext().getPackageName());
            }
            if (id != 0) {
                try {
                    // If no view with that id exists under itemView, findViewById returns null and
                    // the field is set to null.
                    field.set(this, itemView.findViewById(id));
                } catch (Exception ex) {
                    // A field whose type does not accept the view fails here and aborts holder
                    // construction.
                    throw new RuntimeException("Could not set view (" + id + ") to " + field, ex);
                }
            }
        }
    }

}
