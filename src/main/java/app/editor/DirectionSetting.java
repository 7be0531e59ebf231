package app.editor;

import java.awt.font.TextAttribute;

/**
 * A text direction as the dir attribute gives it, with the run direction that lays it out.
 */
public enum DirectionSetting {
    LTR("ltr", TextAttribute.RUN_DIRECTION_LTR),
    RTL("rtl", TextAttribute.RUN_DIRECTION_RTL);

    /** The dir attribute's value. */
    public final String direction;
    /**
     * RUN_DIRECTION_LTR is Boolean.FALSE and RUN_DIRECTION_RTL is Boolean.TRUE, so this goes
     * straight into a RUN_DIRECTION attribute.
     */
    private final Boolean runDirection;

    private DirectionSetting(String direction, Boolean runDirection) {
        this.direction = direction;
        this.runDirection = runDirection;
    }

    public boolean isRtl() {
        return this == RTL;
    }

    /** @return the TextAttribute.RUN_DIRECTION value of this direction. */
    public Boolean toRunDirection() {
        return runDirection;
    }
}
