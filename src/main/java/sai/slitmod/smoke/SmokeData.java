package sai.slitmod.smoke;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class SmokeData {
    /**
     * Only form is saved. Cooldowns and the charm flag start at 0/false after loading.
     */
    public static final MapCodec<SmokeData> CODEC =
            Codec.INT.fieldOf("form").xmap(SmokeData::new, d -> d.form);

    /**
     * This holds a SmokeForm ordinal, where 0 is NONE. Unknown values read as NONE through
     * current().
     */
    public int form;
    public int cd1;
    public int cd2;
    public int dodgeCd;
    public int switchCd;
    /** Whether a blue smoke charm is in the inventory; refreshed every second. */
    public boolean charm;

    public SmokeData() { }

    private SmokeData(int form) { this.form = form; }

    public SmokeForm current() {
        return SmokeForm.of(form);
    }
}
