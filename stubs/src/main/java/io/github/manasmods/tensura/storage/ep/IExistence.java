// Stand-in for Tensura's IExistence: a living entity's EP (a stored figure), magicule and
// aura with their maxima, and its true-demon-lord, true-hero and spiritual-form flags.
package io.github.manasmods.tensura.storage.ep;

public class IExistence {
    private double ep, magicule, aura, maxMagicule, maxAura;
    private boolean trueDemonLord, trueHero, spiritualForm;

    public double getEP() { return ep; }
    public void setEP(double ep) { this.ep = ep; }
    public double getMagicule() { return magicule; }
    public void setMagicule(double magicule) { this.magicule = magicule; }
    public double getAura() { return aura; }
    public void setAura(double aura) { this.aura = aura; }
    public double getMaxMagicule() { return maxMagicule; }
    public void setMaxMagicule(double maxMagicule) { this.maxMagicule = maxMagicule; }
    public double getMaxAura() { return maxAura; }
    public void setMaxAura(double maxAura) { this.maxAura = maxAura; }
    public boolean isTrueDemonLord() { return trueDemonLord; }
    public void setTrueDemonLord(boolean trueDemonLord) { this.trueDemonLord = trueDemonLord; }
    public boolean isTrueHero() { return trueHero; }
    public void setTrueHero(boolean trueHero) { this.trueHero = trueHero; }
    public boolean isSpiritualForm() { return spiritualForm; }
    public void setSpiritualForm(boolean spiritualForm) { this.spiritualForm = spiritualForm; }
}
