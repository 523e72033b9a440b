/*
 * Maps data-binding layouts to their generated binding classes. Only one layout is handled here:
 * item_security, whose root view must carry the tag layout/item_security_0, and it produces an
 * ItemCheckBoxBindingImpl. Three small tables drive the lookups: layout id to a local view type,
 * layout tag to layout id, and binding-variable id to name. collectDependencies also adds the
 * base-adapters mapper, so its bindings resolve too.
 */
package com.jaltenix.mc.equipment;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jaltenix.mc.ed.databinding.ItemCheckBoxBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int VIEW_TYPE_ITEM_SECURITY = 1;

  /**
   * SparseIntArray.get returns 0 for an absent key, so 0 means the layout is not handled here. The
   * > 0 checks below rely on every view type constant being positive.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

  static {
    layoutIdMap.put(R.layout.item_security, VIEW_TYPE_ITEM_SECURITY);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    return ResourceNameMap.resourceNames.get(id);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Layouts that are not in the table skip the tag check and return null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        switch(localizedLayoutId) {
          case  VIEW_TYPE_ITEM_SECURITY: {
            // The tag must match exactly. A known layout with any other tag throws instead of
            // returning null.
            if ("layout/item_security_0".equals(tag)) {
              return new ItemCheckBoxBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_security is invalid. Received: " + tag);
        }
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Only the first view's tag is checked. No multi-view binding exists in this mapper, so a
    // known layout with a tag still returns null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gives 0, the same result as a null tag.
    Integer tmpVal = LayoutTagMap.layoutTags.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class LayoutTagMap {
    static final HashMap<String, Integer> layoutTags = new HashMap<String, Integer>(1);

    static {
      layoutTags.put("layout/item_security_0", R.layout.item_security);
    }
  }

  private static class ResourceNameMap {
    static final SparseArray<String> resourceNames = new SparseArray<String>(1);

    static {
      // Variable id 0 is the only entry and maps to the "_all" name.
      resourceNames.put(0, "_all");
    }
  }
}
