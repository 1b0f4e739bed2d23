package com.norleria.icontrazioni.announcement;

import android.text.Layout;

import com.norleria.icontrazioni.R;

public class AnnouncementTemplate {
    private int drawableId;
    private TextBox background;
    private TextBox title;
    private TextBox subtitle;

    private TextBox button1;
    private TextBox button2;
    private TextBox button3;

    public AnnouncementTemplate(int templateId, int colorId, int textColor) {
        switch(templateId) {
            case 0:
                background = new TextBox(850, 960, 0, 0, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(390, 200, 130, 870, Layout.Alignment.ALIGN_CENTER, textColor);
                subtitle = new TextBox(390, 120, 340, 870, Layout.Alignment.ALIGN_NORMAL, textColor);
                button1 = new TextBox(80*2, 50, 528, 1010, Layout.Alignment.ALIGN_NORMAL, textColor);
                button2 = new TextBox(80*2, 50, 528+113, 1010, Layout.Alignment.ALIGN_NORMAL, textColor);
                button3 = new TextBox(80*2, 50, 528+113+117, 1010, Layout.Alignment.ALIGN_NORMAL, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_1_azzurro
                        : R.drawable.annuncio_template_1_rosa;
                break;
            case 2:
                background = new TextBox(1281, 740, 0, 0, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(460, 200, 740, 20, Layout.Alignment.ALIGN_NORMAL, textColor);
                subtitle = new TextBox(227, 75, 740, 519, Layout.Alignment.ALIGN_NORMAL, textColor);
                button1 = new TextBox(80*2, 50, 835, 775, Layout.Alignment.ALIGN_CENTER, textColor);
                button2 = new TextBox(80*2, 50, 835, 940, Layout.Alignment.ALIGN_CENTER, textColor);
                button3 = new TextBox(80*2, 50, 835, 1105, Layout.Alignment.ALIGN_CENTER, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_2_azzurro
                        : R.drawable.annuncio_template_2_rosa;
                break;
            case 3:
                background = new TextBox(1281, 730, 0, 0, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(460, 200, 740, 20, Layout.Alignment.ALIGN_NORMAL, textColor);
                subtitle = new TextBox(227, 75, 740, 519, Layout.Alignment.ALIGN_NORMAL, textColor);
                button1 = new TextBox(80*2, 50, 835, 775, Layout.Alignment.ALIGN_CENTER, textColor);
                button2 = new TextBox(80*2, 50, 835, 940, Layout.Alignment.ALIGN_CENTER, textColor);
                button3 = new TextBox(80*2, 50, 835, 1105, Layout.Alignment.ALIGN_CENTER, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_3_azzurro
                        : R.drawable.annuncio_template_3_rosa;
                break;
            case 4:
                background = new TextBox(542, 542, 50, 360, Layout.Alignment.ALIGN_CENTER, textColor);
                title = new TextBox(560, 100, 620, 360, Layout.Alignment.ALIGN_CENTER, textColor);
                subtitle = new TextBox(560, 30, 740, 360, Layout.Alignment.ALIGN_CENTER, textColor);
                button1 = new TextBox(80*2, 50, 890, 350, Layout.Alignment.ALIGN_CENTER, textColor);
                button2 = new TextBox(80*2, 50, 890, 560, Layout.Alignment.ALIGN_CENTER, textColor);
                button3 = new TextBox(80*2, 50, 890, 761, Layout.Alignment.ALIGN_CENTER, textColor);
                drawableId = colorId == 0
                        ? R.drawable.annuncio_template_4_azzurro
                        : R.drawable.annuncio_template_4_rosa;
                break;
        }
    }

    public int getWidth() {
        return 1281;
    }

    public int getHeight() {
        return 960;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public TextBox getBackground() {
        return background;
    }

    public TextBox getTitle() {
        return title;
    }

    public TextBox getSubtitle() {
        return subtitle;
    }

    public TextBox getButton1() {
        return button1;
    }

    public TextBox getButton2() {
        return button2;
    }

    public TextBox getButton3() {
        return button3;
    }

    public static class TextBox {
        private float width;
        private float height;
        private float x;
        private float y;
        private Layout.Alignment alignment;
        private int color;

        private TextBox(float width, float height, float x, float y, Layout.Alignment alignment, int color) {
            this.width = width;
            this.height = height;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
            this.color = color;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public Layout.Alignment getAlignment() {
            return alignment;
        }

        public int getColor() {
            return color;
        }
    }
}
