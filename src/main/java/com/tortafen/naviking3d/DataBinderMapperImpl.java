/*
 * Resolves a layout resource id and a root view to a generated data-binding class. A
 * SparseIntArray first maps the layout id to one of four internal constants, and then the view's
 * tag string picks the binding. vr_main has two variants, chosen by whether the tag comes from
 * layout or layout-land. Layout ids that are not registered yield null, and a registered layout
 * whose view has no tag or a wrong tag throws.
 */
package com.tortafen.naviking3d;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tortafen.R;

import java.util.ArrayList;
import java.util.List;

import databinding.MapActivityBinding;
import databinding.VrHelpBinding;
import databinding.VrIntroBinding;
import databinding.VrMainBinding;
import databinding.VrMainLandBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_MAPACTIVITY = 1;

  private static final int LAYOUT_VRHELP = 2;

  private static final int LAYOUT_VRINTRO = 3;

  private static final int LAYOUT_VRMAIN = 4;

  /**
   * The internal constants start at 1 because SparseIntArray.get returns 0 for a missing key,
   * which the lookups below treat as "not ours".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.tortafen.R.layout.map_activity, LAYOUT_MAPACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vr_help, LAYOUT_VRHELP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vr_intro, LAYOUT_VRINTRO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vr_main, LAYOUT_VRMAIN);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is listed as a dependency so that layouts not handled here can
    // still be resolved through it.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // For example, an unregistered layout id gives 0, fails the check below, and falls through to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_MAPACTIVITY: {
          if("layout/map_activity_0".equals(tag)) {
            return new MapActivityBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for map_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_VRHELP: {
          if("layout/vr_help_0".equals(tag)) {
            return new VrHelpBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for vr_help is invalid. Received: " + tag);
        }
        case  LAYOUT_VRINTRO: {
          if("layout/vr_intro_0".equals(tag)) {
            return new VrIntroBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for vr_intro is invalid. Received: " + tag);
        }
        case  LAYOUT_VRMAIN: {
          if("layout/vr_main_0".equals(tag)) {
            return new VrMainBinding(bindingComponent, view);
          }
          // The landscape variant of vr_main shares the layout id, so only the tag tells the two
          // bindings apart.
          if("layout-land/vr_main_0".equals(tag)) {
            return new VrMainLandBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for vr_main is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a registered layout only the first view's tag is checked. A missing tag throws;
      // otherwise the method goes on to return null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
