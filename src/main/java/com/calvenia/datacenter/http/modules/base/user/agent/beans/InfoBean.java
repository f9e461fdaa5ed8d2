package com.calvenia.datacenter.http.modules.base.user.agent.beans;

import java.util.Objects;

/** The user's agent terms: rebate ratios as fractions (0.15 = 15 %); rebate_ratio null when the user is no agent, first_rebate_ratio null when first orders get no other ratio. */
public class InfoBean {
    private Double rebate_ratio;
    private Double first_rebate_ratio;

    public Double getRebate_ratio() {
        return rebate_ratio;
    }

    public Double getFirst_rebate_ratio() {
        return first_rebate_ratio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InfoBean)) {
            return false;
        }
        InfoBean other = (InfoBean) o;
        return Objects.equals(rebate_ratio, other.rebate_ratio)
                && Objects.equals(first_rebate_ratio, other.first_rebate_ratio);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rebate_ratio, first_rebate_ratio);
    }
}
