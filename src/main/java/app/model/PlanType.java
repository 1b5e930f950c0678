/*
 * Pairs each plan key with a PlanTier and a billing Term. It can also look a plan up by part of
 * its constant name.
 */
package app.model;

import app.model2.PlanTier;

public enum PlanType {
    pro_annual(PlanTier.PRO, Term.annual),
    pro_semiannual(PlanTier.PRO, Term.semiannual),
    pro_quarterly(PlanTier.PRO, Term.quarterly),
    pro_monthly(PlanTier.PRO, Term.monthly),
    test(PlanTier.CLUB, Term.annual),
    pro_gift(PlanTier.PRO, Term.annual),
    club_annual(PlanTier.CLUB, Term.annual),
    club_semiannual(PlanTier.CLUB, Term.semiannual),
    club_quarterly(PlanTier.CLUB, Term.quarterly),
    club_monthly(PlanTier.CLUB, Term.monthly);

    public PlanTier tier;
    public Term term;


    /**
     * Returns the first constant, in declaration order, whose name contains keyName, or null if
     * none does. For example, "annual" yields pro_annual, and "club" yields club_annual.
     */
    public static PlanType findByName(String keyName) {
        PlanType[] enums = PlanType.values();
        for (int i = 0; i < enums.length; i++) {
            if (enums[i].name().contains(keyName)) {
                return enums[i];
            }
        }
        return null;
    }

    PlanType(PlanTier tier, Term term) {
        this.tier = tier;
        this.term = term;
    }
}
