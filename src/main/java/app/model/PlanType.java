package app.model;

/**
 * Constant names are looked up by substring, so their spelling is part of the matching rule.
 */
public enum PlanType {
    pro_annual(d.j.a.a.d.a_2.PRO, Term.annual),
    pro_semiannual(d.j.a.a.d.a_2.PRO, Term.semiannual),
    pro_quarterly(d.j.a.a.d.a_2.PRO, Term.quarterly),
    pro_monthly(d.j.a.a.d.a_2.PRO, Term.monthly),
    test(d.j.a.a.d.a_2.CLUB, Term.annual),
    pro_gift(d.j.a.a.d.a_2.PRO, Term.annual),
    club_annual(d.j.a.a.d.a_2.CLUB, Term.annual),
    club_semiannual(d.j.a.a.d.a_2.CLUB, Term.semiannual),
    club_quarterly(d.j.a.a.d.a_2.CLUB, Term.quarterly),
    club_monthly(d.j.a.a.d.a_2.CLUB, Term.monthly);

    public d.j.a.a.d.a_2 tier;
    public Term term;


    /**
     * Returns the first constant whose name contains keyName, in declaration order; for example
     * "annual" matches pro_annual, never club_annual. An empty string matches pro_annual, and no
     * match gives null.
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

    PlanType(d.j.a.a.d.a_2 tier, Term term) {
        this.tier = tier;
        this.term = term;
    }
}
