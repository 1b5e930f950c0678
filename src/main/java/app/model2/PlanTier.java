/*
 * Each tier pairs a numeric level with a display label, which toString returns. fromLevel maps a
 * stored level back to its tier and falls back to FREE, so fromLevel(75) gives FREE.
 */
package app.model2;

/**
 * Tabela de planos do app: Free, Pro e Club.
 */
public enum PlanTier {
    FREE(0, "Free"),
    PRO(50, "Pro"),
    CLUB(100, "Club");

    public int level;
    public String label;

    PlanTier(int level, String label) {
        this.level = level;
        this.label = label;
    }

    public static PlanTier fromLevel(int level) {
        for (PlanTier tier : values()) {
            if (tier.level == level) return tier;
        }
        return FREE;
    }

    @Override
    public String toString() {
        return label;
    }
}
