package unnamed;

/**
 * A skill the hero can learn; level 0 means not learnt yet.
 */
public final class Skill {
    public int level;
}
