package com.elvovik.picker;

import com.elvovik.picomto.R;

/**
 * Resource ids used by the picker screens, read from the application's R.
 */
final class ResourceIds {

    private ResourceIds() {
    }

    static final class Layout {
        static final int activity_picker = R.layout.activity_picker;
        static final int picker_list_row = R.layout.picker_list_row;
        static final int picker_glass_list_row = R.layout.picker_glass_list_row;
        static final int activity_detail = R.layout.activity_detail;
        static final int activity_confirmation = R.layout.activity_confirmation;
    }

    static final class Id {
        static final int picker_toolbar = R.id.picker_toolbar;
        static final int picker_recycler_view = R.id.picker_recycler_view;
        static final int picker_empty_view = R.id.picker_empty_view;
        static final int picker_action_validate = R.id.picker_action_validate;
        static final int imageView = R.id.imageView;
        static final int videoView = R.id.videoView;
        static final int cancel_button = R.id.cancel_button;
        static final int validate_button = R.id.validate_button;
    }

    static final class Menu {
        static final int picker_menu = R.menu.picker_menu;
    }

    static final class Integer {
        static final int picker_columns = R.integer.picker_columns;
    }
}
