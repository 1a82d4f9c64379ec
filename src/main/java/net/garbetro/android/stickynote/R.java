package net.garbetro.android.stickynote;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int black=0x7f02000b;
        public static final int check_box=0x7f020000;
        public static final int checked_checkbox=0x7f020001;
        public static final int clip=0x7f020002;
        public static final int empty_checkbox=0x7f020003;
        public static final int icon=0x7f020004;
        public static final int note_mask=0x7f020005;
        public static final int note_mask_original=0x7f020006;
        public static final int note_outline=0x7f020007;
        public static final int paper=0x7f020008;
        public static final int staple=0x7f020009;
        public static final int white=0x7f02000a;
    }
    public static final class id {
        public static final int ad=0x7f060004;
        public static final int checkBox=0x7f060000;
        public static final int deletePostButton=0x7f060009;
        public static final int image=0x7f060001;
        public static final int linear=0x7f060003;
        public static final int linearLayout=0x7f06000c;
        public static final int mainLayout=0x7f06000a;
        public static final int name=0x7f060002;
        public static final int postButton=0x7f060008;
        public static final int question=0x7f06000d;
        public static final int requestButton=0x7f060007;
        public static final int scroll=0x7f06000b;
        public static final int textId=0x7f060005;
        public static final int uploadButton=0x7f060006;
    }
    public static final class layout {
        public static final int list_view_item=0x7f030000;
        public static final int main=0x7f030001;
        public static final int quiz=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int delete=0x7f040005;
        public static final int hello=0x7f040000;
        public static final int post=0x7f040004;
        public static final int prompt=0x7f040006;
        public static final int request=0x7f040002;
        public static final int upload=0x7f040003;
    }
    public static final class style {
        public static final int ItalicFont=0x7f050001;
        public static final int StandardFont=0x7f050000;
    }
}
