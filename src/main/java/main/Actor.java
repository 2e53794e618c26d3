/*
 * Represents one entity in the pooled GameState.actors array, and the code here treats slot 0 as
 * the hero. load fills an actor from a level-layout row. update runs once per tick: it counts down
 * timers, moves the actor, carries out cutscene commands and then runs a per-type state machine
 * that changes animation states through setState. setState takes velocity and acceleration from
 * the sprite sheet, and moveStep applies them in sub-steps against the tile map through
 * collideWall, collideVertical and snapToFloor, leaving the contact tiles that the AI's ground
 * checks read. Hits go through handleNearbyEnemy, takeHit and hitHero, which compare one actor's
 * hurtbox with another's reach box, and the spawn helpers reuse the first slot whose flags[3] is
 * clear.
 */
package main;

import unnamed.ImageRenderer;
import unnamed.MapRenderer;

/**
 * A single game entity: hero, enemy, NPC or prop.
 *
 * <p>Holds position/velocity, sprite sheet reference, state flags,
 * animation timer and all per-entity logic.
 *
 * <p><b>Fixed-point scaling</b> — {@code xFixed} and {@code yFixed} store
 * position in 1/256 pixel units; use {@code >> 8} to get the pixel coordinate.
 *
 * <p><b>Boolean flags</b> (indexed by {@code flags[]}):
 * <ul>
 *   <li>{@code flags[0]} — facing direction: {@code true}=left, {@code false}=right</li>
 *   <li>{@code flags[1]} — vertical velocities are mirrored</li>
 *   <li>{@code flags[3]} — {@code true} while the actor is alive</li>
 * </ul>
 */
public class Actor {
    /**
     * Read only by the type-12 branch of update, which spawns and checks its wave only while this
     * is true and the hero is also of type 12; within this class only the constructor assigns it.
     */
    public boolean active;
    /**
     * Set by the type-12 branch once its spawn budget is used up and no slot in its child range
     * has flags[3] set; within this class nothing clears it after the constructor.
     */
    public boolean waveCleared;
    /**
     * Sprite data for the current type, looked up in GameState.spriteSheets. setState, isNearEnd,
     * refreshBounds and getExtents all read it, so load or setType must set it before any of them
     * runs; reset leaves it null.
     */
    SpriteSheet info;
    /** Damage-number overlay. */
    SpriteSheet damageDisplay;
    /**
     * Slot index supplied by whoever created the actor. update skips an actor whose ownerSlot is 1
     * or more while it is not visible, unless persistent is 1. The type-12 spawner uses the slots
     * just after it as its child range, and hit effects are spawned with it as their owner.
     */
    int ownerSlot;
    /** Entity type ID. */
    int type;
    /** Type read from the level layout row. */
    private int typeCode;
    /**
     * Set from bit 32 of the layout flags. While it is set, update skips the AI movement step and
     * returns right after tickTimers, but dx and dy still add ddx and ddy every tick.
     */
    boolean frozen;
    /**
     * Set from bit 64 of the layout flags. load recomputes boss only when this is set, making
     * types 9, 13 and 14 bosses.
     */
    boolean sticky;
    /**
     * Set from bit 128 of the layout flags. It makes every collision probe return false at once,
     * makes update call moveStep for the actor, and makes load tie the alive flag to a story flag.
     */
    boolean airborne;
    /** Boolean state flags; index 0 = facing direction, 3 = alive/active. */
    boolean[] flags;
    /** Hurtbox {@code {left, top, right, bottom}} computed by {@link #refreshBounds}. */
    int[] bounds;
    /**
     * A second box taken from entries 4 to 7 of each shape's eight offsets and rebuilt on every
     * getExtents call. overlaps tests another actor's extents against this actor's bounds, so
     * extents serve as the reach box of the actor that hits, and hasSolidBeside and
     * hasSolidAboveBelow probe tiles around it.
     */
    private int[] extents;
    /**
     * Signed camera lead. load gives it cameraLead as magnitude and the sign of the facing
     * (negative when facing left), and setFacing negates it on every turn.
     */
    int cameraLeadX = 32;
    int cameraLead = 32;
    int cameraOffsetY = -44; // 0xffffffd4
    int xFixed;
    int yFixed;
    /**
     * Velocity per tick in the same 1/256-pixel units as the position. setState reloads it from
     * the sheet's seqMotion, mirrored for facing, and moveStep spreads it over sub-steps.
     */
    int dx;
    int dy;
    /**
     * Acceleration per tick. update adds it to dx and dy after the movement step, so a new
     * acceleration first affects the next tick's motion.
     */
    int ddx;
    int ddy;
    /**
     * Cutscene target in whole pixels. update shifts it left by 8 before comparing it with xFixed
     * or yFixed for script entries of kind 7 and 8.
     */
    int targetX = 0;
    int targetY = 0;
    /** Index into GameState.storyScript for the cutscene slot, or -1 if not in one. */
    int scriptSlot;
    /**
     * Zone index from the layout row. It selects enemy health and kill rewards through GameData
     * and is copied to spawned children. When it is 0 or more, it also indexes GameData.storyFlags
     * for airborne actors.
     */
    int zone;
    /**
     * Copied from the layout row into every child made by findSpawnSlot, spawnAt, spawnWithOffset
     * and spawnAtPos; nothing else in this class reads it.
     */
    int attackLevel;
    int health;
    /**
     * The last value load reads from the layout row, from the column after the one it skips.
     */
    int variant;
    /** Hit cooldown in ticks. */
    int cooldown;
    private boolean wasHit;
    /**
     * When set, collideVertical lands only on tile type 3 and snapToFloor takes only stair types 5
     * and 6. spawnAt, spawnWithOffset and spawnAtPos pass the spawner's value to the child.
     */
    private boolean aquatic;
    /** Current shape index; -1 means nothing to draw and no update. */
    int shapeIndex;
    /** Animation tick counter. */
    byte animTick;
    /** Current animation state ID. */
    int state;
    /** Elapsed tick count for the current state. */
    int stateTick;
    /**
     * Cleared by every setState. The type-2 branch sets it on entering state 17, and does so after
     * that state's setState call so that the reset does not undo it.
     */
    boolean holdLastFrame;
    /**
     * Cleared by every setState and by reset, and this class only ever clears it. The state
     * machines poll it to leave a state once its animation has finished.
     */
    boolean animDone;
    /**
     * Last tile types found by collideVertical and collideWall on each side. moveStep sets all
     * four to -1 before stepping; a probe that finds a solid tile records it, and any side still
     * at -1 is then probed strictly one pixel outside the box. Afterwards floorTile feeds
     * isInGroundRange and the checks for floor tiles 4, 7 and 8.
     */
    byte ceilingTile;
    byte floorTile;
    byte wallLeft;
    byte wallRight;
    /**
     * While it is above 0, collideVertical and hasSolidAboveBelow report no surface and
     * snapToFloor skips stair tiles. The AI sets it to 4 when it enters state 15 or 34 from a
     * floor of type 4, 7 or 8.
     */
    byte dropTimer;
    /**
     * Start time in milliseconds for timerExpired; 0 means no timer is running.
     */
    private long waitStart;
    /**
     * Two layout values. load compares lastPos[0] with GameData.storyFlags[zone] to decide whether
     * an airborne actor starts alive.
     */
    int[] lastPos;
    /**
     * When it is 1, update keeps running the actor even while MapView.isVisible reports it as not
     * visible.
     */
    int persistent;
    /**
     * Tick countdown used by pause states 18 and 37. handleNearbyEnemy sets it to 20 when a type-1
     * actor hits any type except 9.
     */
    int pauseTimer;
    /**
     * Lets the actor keep running update, collisions and tickTimers while a story runs. tickTimers
     * clears it when it releases the linked script entry.
     */
    boolean actsInCutscene;
    /**
     * Type and state as of the last tickTimers call, kept to detect a change. load sets both to
     * the loaded values so that the load itself does not count as a change.
     */
    private int lastState;
    private int lastType;
    /**
     * Number of type or state changes tickTimers still waits for before releasing the actor from
     * its cutscene entry. It stops at 0.
     */
    int stateChangesLeft;
    /**
     * Index into GameState.storyScript that tickTimers marks as done. Only values above 0 are
     * acted on, and the release sets it to -1.
     */
    int linkedSlot;
    /**
     * Slot whose position this actor copies every tick in update's effect branch and in caster
     * state 33; -1 means none. trySpawn is the only code here that sets a slot into it.
     */
    private int followSlot;
    /**
     * Set back to true by tickTimers when the actor is released from its cutscene entry.
     */
    public boolean ready;
    /**
     * load and reset set it to 0, and every spawn helper copies it into the child.
     */
    int lastSpeed;
    /**
     * Set to 1 when a random pick in a drop state sends the actor back to idle. The idle state
     * then waits on timerExpired(1000) before deciding anything else, and clears this once the
     * second has passed.
     */
    private int waitTimer;
    /**
     * Set on a type-0 hero that hits while in state 17 or 23, together with that hero's switch to
     * state 7.
     */
    boolean grounded;
    /** Set once another type-7 actor leaves its expected state. */
    boolean nearFoe;
    /**
     * Chosen by load from the type when sticky is set; it decides whether GameData.getEnemyHealth
     * returns boss health.
     */
    boolean boss;
    /**
     * Walk-tick counter and its random limit. resetIdle restarts both just before the walk state
     * begins, and tickIdle sends the actor back to idle when the limit is reached.
     */
    private int idleTicks;
    private int idleLimit;
    /**
     * Set when a type-1 actor hits a non-type-9 actor. The stagger and recovery states consume it
     * to enter the pause state (18 or 37) instead of idle.
     */
    private boolean wantsPause;
    /**
     * Set when a type-7 helper lands a hit; takeHit fires an extra dialog flash and clears it.
     */
    private boolean pendingFx;
    /**
     * Set when a type-7 helper lands a hit; state 3 or 22 then goes to knockdown state 4 or 23
     * when its animation ends.
     */
    private boolean wantsKnockdown;
    /**
     * Hit-effect code chosen in handleNearbyEnemy from the hitting actor's type and state. takeHit
     * consumes it by spawning the matching effect and then sets it back to 0.
     */
    byte attackType;
    /**
     * Tick countdown for boss armor. While it is above 0, hero hits still deal damage but do not
     * change the boss's state. Each hit that gets past that check starts 12 ticks of armor when
     * randomInt(100) is below 30.
     */
    private int armorTimer;
    /**
     * Latches a fire press made at any time during a type-2 combo animation, so the chain can
     * continue when the animation ends.
     */
    boolean fireQueued;
    /**
     * Formation position of a type-7 helper; each step raises its target another 10 pixels above
     * the hero.
     */
    byte formationIndex;
    /**
     * Counts the idle decisions in which a type-10, 34 or 22 actor could attack. The attack starts
     * on the sixth, and the count restarts at 0.
     */
    private byte reachCount;
    /**
     * Set by spawnAtPos. It makes kill rewards for types 10 and 34 use zone 1 instead of the
     * actor's own zone, and is cleared when the reward is paid.
     */
    private boolean respawned;
    /**
     * Number of children the type-12 spawner may still create. It starts at 32, and reset does not
     * restore it.
     */
    private byte spawnsLeft;
    /** Horizontal offset from this actor at which shots are spawned. */
    int arenaHalfWidth;
    /**
     * Size of the type-12 spawner's child range, which runs from ownerSlot + 1 to ownerSlot +
     * spawnSlots.
     */
    private byte spawnSlots;
    /**
     * Ticks the type-12 spawner still waits before its next spawn attempt.
     */
    private byte spawnDelay;
    /**
     * Shot counter for caster state 24; the volley ends when it reaches 3 on the third shot.
     */
    private int phase;
    /**
     * Health at load or spawn, taken after the type-9 halving.
     */
    int maxHealth;

    /**
     * Sets defaults only, and info stays null, so setState and anything else that reads the sprite
     * sheet cannot run until load or setType supplies a type. followSlot, spawnsLeft,
     * arenaHalfWidth, spawnSlots, spawnDelay and phase are set here and left alone by reset, so a
     * reused slot keeps whatever values a previous occupant left in them.
     */
    public Actor() {
        this.active = false;
        this.waveCleared = false;
        this.actsInCutscene = false;
        this.followSlot = -1;
        this.ready = true;
        this.grounded = false;
        this.idleTicks = 0;
        this.idleLimit = 0;
        this.wantsPause = false;
        this.pendingFx = false;
        this.wantsKnockdown = false;
        this.attackType = 0;
        this.armorTimer = 0;
        this.fireQueued = false;
        this.formationIndex = 0;
        this.nearFoe = false;
        this.reachCount = 0;
        this.respawned = false;
        this.spawnsLeft = 32;
        this.arenaHalfWidth = 180;
        this.spawnSlots = 4;
        this.spawnDelay = 0;
        this.phase = 0;
        this.maxHealth = 0;
        // Each array has four entries. bounds and extents are indexed left, top, right, bottom,
        // and flags by flag number; reset and load depend on that size.
        this.flags = new boolean[4];
        this.bounds = new int[4];
        this.extents = new int[4];
        this.lastPos = new int[2];
    }

    /**
     * Reset this actor to a blank/inactive state for pool reuse.
     */
    final void reset() {
        // Clearing info means refreshBounds, setState and getExtents would fail until load or
        // setType assigns a sheet. health, zone, ownerSlot, attackLevel, persistent and the
        // cutscene link fields keep their values through a reset.
        this.info = null;
        this.damageDisplay = null;
        this.xFixed = 0;
        this.yFixed = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.dx = 0;
        this.dy = 0;
        this.ddx = 0;
        this.ddy = 0;
        this.pauseTimer = 0;
        this.waitStart = 0L;
        // Clearing flags[3] is what frees the slot, because every spawn helper takes the first
        // slot whose flags[3] is false.
        for (int i = 0; i < 4; i++) {
            this.flags[i] = false;
            this.bounds[i] = 0;
            this.extents[i] = 0;
        }
        // After reset shapeIndex is 0, not -1; the cleared flags[3] is what stops update from
        // running this slot.
        this.shapeIndex = 0;
        this.animTick = 0;
        // A state of -1 cannot index seqMotion or frameCounts, so setState must run before any
        // code reads those tables by state.
        this.state = -1;
        this.stateTick = 0;
        this.type = 0;
        this.dropTimer = 0;
        this.lastSpeed = 0;
        this.waitTimer = 0;
        this.holdLastFrame = false;
        this.animDone = false;
        this.cooldown = 0;
        this.scriptSlot = -1;
        this.wasHit = false;
        this.aquatic = false;
        this.frozen = false;
        this.sticky = false;
        this.boss = false;
    }

    /**
     * Load entity state from a level-layout row.
     *
     * @param layoutRow  the short array holding the row
     * @param offset     starting index within the array
     * @param slot       entity slot this actor occupies
     */
    void load(short[] layoutRow, int offset, int slot) {
        // Every load creates a new damage-number overlay, so numbers from a previous occupant of
        // the slot are not carried over.
        this.damageDisplay = new SpriteSheet();
        this.damageDisplay.clearDamageNumbers();
        this.ownerSlot = slot;
        // Reads eleven consecutive shorts starting at offset: type, state, flag bits, zone,
        // attackLevel, two lastPos values, x and y in pixels, one skipped value, and variant.
        this.typeCode = layoutRow[offset++];
        this.type = this.typeCode;
        // The sheet has to be in place before the setState call at the end of load, which reads
        // its frames, offsets and motion.
        this.info = GameState.spriteSheets[this.type];
        this.state = layoutRow[offset++];
        // Setting the snapshot to the loaded values stops tickTimers from counting the load itself
        // as a state change.
        this.lastType = this.type;
        this.lastState    = this.state;
        // Bits 1, 2, 4 and 8 fill flags[0] to flags[3]. Bit 16 is not read. Bits 32, 64 and 128
        // set frozen, sticky and airborne. For example, 73 = 64 + 8 + 1 gives an actor that faces
        // left, starts alive and is sticky.
        short flagBits = layoutRow[offset++];
        this.flags[0] = (flagBits & 1) != 0;
        this.flags[1] = (flagBits & 2) != 0;
        this.flags[2] = (flagBits & 4) != 0;
        this.flags[3] = (flagBits & 8) != 0;
        this.frozen   = (flagBits & 32) != 0;
        this.sticky   = (flagBits & 64) != 0;
        this.airborne = (flagBits & 128) != 0;
        // Gives the camera lead the sign of the facing: with cameraLead at 32, a left-facing actor
        // gets -32.
        this.cameraLeadX = this.flags[0] ? -this.cameraLead : this.cameraLead;
        this.zone = layoutRow[offset++];
        this.attackLevel = layoutRow[offset++];
        this.lastPos[0] = layoutRow[offset++];
        this.lastPos[1] = layoutRow[offset++];
        // Converts pixel coordinates to fixed point. An x of 100 becomes 25600, and a y of 50
        // becomes (50 - 1) << 8 = 12544, one pixel higher than the stored value.
        this.xFixed = layoutRow[offset++] << 8;
        this.yFixed = (layoutRow[offset++] - 1) << 8;
        // This column is skipped; variant comes from the one after it.
        offset++;
        this.variant = layoutRow[offset];
        // Copies bounds[1] before setState recomputes the box, so the value comes from the slot's
        // previous box, which is all zero after reset.
        this.cameraOffsetY = this.bounds[1];
        // Clears the cutscene slot and the pause, speed and wait counters so that nothing carries
        // over from the slot's previous use.
        this.scriptSlot = -1;
        this.pauseTimer = 0;
        this.lastSpeed = 0;
        this.waitTimer = 0;
        // For an airborne actor whose zone is 0 or more, the alive flag from the layout is
        // replaced: the actor starts alive only when the story flag for its zone equals
        // lastPos[0].
        if (this.airborne && this.zone >= 0) {
            this.flags[3] = GameData.storyFlags[this.zone] == this.lastPos[0];
        }
        // When sticky is clear, boss keeps its previous value, which reset sets to false.
        if (this.sticky) {
            if (this.type == 9 || this.type == 13 || this.type == 14) {
                this.boss = true;
            } else {
                this.boss = false;
            }
        }
        // Health comes from the zone and the boss flag. Type 9 then gets half by integer division,
        // so 301 becomes 150, and maxHealth records the halved value.
        this.health = GameData.getEnemyHealth(this.zone, this.boss);
        if (this.type == 9) { this.health /= 2; }
        this.maxHealth = this.health;
        // setState loads the first frame, the box and the motion. The forced moveStep then runs
        // one collision pass even at zero speed, which snaps the actor onto the floor and fills
        // the four contact-tile fields.
        setState(this.state, true);
        moveStep(true);
    }

    /** Returns {@code true} if no story is running, or this actor is of a type (0-8) that acts during one. */
    final boolean canAct() {
        boolean ok = false;
        if (!GameState.storyRunning || this.type == 0 || this.type == 1 || this.type == 2 || this.type == 3
                || this.type == 4 || this.type == 5 || this.type == 6 || this.type == 7 || this.type == 8) {
            ok = true;
        }
        return ok;
    }

    /** Returns {@code true} once the current sprite animation has played to its final frame. */
    final boolean isAnimDone() {
        return this.animDone;
    }

    /**
     * Check whether the actor is near the end of its current animation.
     * @param ticksFromEnd  how many ticks before the end to trigger
     * @return true if this many frames remain in the current animation
     */
    final boolean isNearEnd(int ticksFromEnd) {
        // Uses exact equality, so it is true for one tick only: with frameCounts[state] at 12 and
        // ticksFromEnd at 2, only stateTick 10 matches.
        return this.stateTick == this.info.frameCounts[this.state] - ticksFromEnd;
    }

    /**
     * Restarts the walk counter and picks how many walk ticks pass before tickIdle fires, as
     * randomInt(5) * 5 + 10. That gives 10, 15, 20, 25 or 30 if randomInt(5) yields 0 to 4. It is
     * called just before the walk state is entered.
     */
    private void resetIdle() {
        this.idleTicks = 0;
        this.idleLimit = ImageRenderer.randomInt(5) * 5 + 10;
    }

    /**
     * Counts one walk tick and returns true when idleLimit is reached. It then restarts the count
     * at 0 but keeps the same limit until resetIdle picks another.
     */
    private boolean tickIdle() {
        this.idleTicks++;
        if (this.idleTicks >= this.idleLimit) {
            this.idleTicks = 0;
            return true;
        }
        return false;
    }

    /**
     * Whether an entity at world-pixel {@code posX} is outside the stage scroll range.
     * @param movingRight  true if the entity is moving right, false for left
     * @return true if this position is outside the scroll boundary
     */
    public static boolean isOffScreenX(int posX, boolean movingRight) {
        // Probes 16 pixels ahead of posX in the direction of travel and compares the probe with
        // MapView's scroll limits, adding 360 to maxScrollX for the right side. Example: with
        // maxScrollX 200, posX 540 moving right probes 556, below 560, so the result is false; at
        // posX 544 the probe reaches 560 and the result is true.
        int probeX = posX + (movingRight ? 16 : -16);
        if ((probeX >= MapView.maxScrollX + 360 && movingRight) || (probeX <= MapView.minScrollX && !movingRight)) {
            return true;
        }
        return false;
    }

    /**
     * Whether a wall touches the side the actor would face.
     * @param facingLeft  true if the actor faces left
     * @return true if a wall tile is on that side
     */
    final boolean touchesWall(boolean facingLeft) {
        // The left probe always runs, and the right probe runs whenever the first test fails.
        // collideWall moves the actor flush with any wall it finds, so a wall on the side the
        // actor does not face can still reposition it.
        if (collideWall(-1, true) && facingLeft) {
            return true;
        }
        if (collideWall(1, true) && !facingLeft) {
            return true;
        }
        return false;
    }

    /** @return true if this actor is not fully inside the visible scroll window. */
    private boolean isPartlyOffScreen() {
        // The window runs from scrollX to scrollX + 360 in pixels. The actor counts as inside only
        // when its right edge is strictly left of the far edge and its left edge is strictly right
        // of scrollX, so touching either edge counts as off screen.
        if ((this.xFixed >> 8) + this.bounds[2] < GameState.scrollX + 360
                && (this.xFixed >> 8) + this.bounds[0] > GameState.scrollX) {
            return false;
        }
        return true;
    }

    /**
     * Looks 16 pixels past the box edge on the given side, in the row just below the feet and in
     * the rows one above and two below it. A tile type of 3 or more in any of those four cells
     * means the ground continues; only when all four are below 3 is there a ledge. Example with
     * tileHeight 16 and feet at y 95: the row is 96 / 16 = 6, so rows 5 to 8 are checked.
     */
    private boolean isLedgeOnSide(boolean facingLeft) {
        int probeY = (this.yFixed >> 8) + this.bounds[3];
        int checkY = probeY + 1;
        int rowIdx = checkY / MapRenderer.tileHeight;
        int probeCol;
        if (facingLeft) {
            probeCol = ((this.xFixed >> 8) + this.bounds[0] - 16) / MapRenderer.tileWidth;
        } else {
            probeCol = ((this.xFixed >> 8) + this.bounds[2] + 16) / MapRenderer.tileWidth;
        }
        if (MapRenderer.getTileType(probeCol, rowIdx) >= 3
                || MapRenderer.getTileType(probeCol, rowIdx - 1) >= 3
                || MapRenderer.getTileType(probeCol, rowIdx + 1) >= 3
                || MapRenderer.getTileType(probeCol, rowIdx + 2) >= 3) {
            return false;
        }
        return true;
    }

    /** @return true if a wall is ahead or the actor would leave the scroll range. */
    private boolean isBlocked() {
        // Passes !flags[0] as movingRight, so the scroll check probes in the direction the actor
        // faces, as the wall check does.
        if (touchesWall(this.flags[0]) || isOffScreenX(this.xFixed >> 8, !this.flags[0])) {
            return true;
        }
        return false;
    }

    /**
     * Compares fixed-point x. When the other actor is further right, facing right counts as facing
     * it; otherwise, including equal x, facing left counts.
     */
    private boolean isFacing(Actor other) {
        boolean facingOther;
        if ((this.xFixed - other.xFixed) < 0) {
            facingOther = !this.flags[0];
        } else {
            facingOther = this.flags[0];
        }
        if (facingOther) {
            return true;
        }
        return false;
    }

    /**
     * Requires the hero to be within range pixels horizontally and 30 vertically, and in front;
     * the second argument is ignored. The hero's type and state then decide: type 7 is never a
     * target, type 0 is not a target while in states 10 to 16, and every other type is.
     */
    private boolean canAttackHero(int range, int unused) {
        Actor hero = GameState.actors[0];
        if (!isNearX(range, 0) || !isNearY(30, 0) || !isFacing(hero)) {
            return false;
        }
        int result;
        if (hero.type == 0) {
            if (hero.state >= 10 && hero.state <= 16) {
                result = 0;
            } else {
                result = 1;
            }
        } else if (hero.type == 1) {
            result = 1;
        } else if (hero.type == 7) {
            result = 0;
        } else {
            result = 1;
        }
        if (result != 0) {
            return true;
        }
        return false;
    }

    /**
     * Replace this actor's type with a new entity type, re-resolving the sprite sheet.
     * @param newType   the actor type
     * @param newState  the animation state to start in
     */
    final void setType(int newType, int newState) {
        // With the same type, the sheet is kept and only the state restarts. Otherwise
        // GameState.spriteSheets must hold a sheet for the new type before setState reads it.
        if (this.type == newType) {
            setState(newState, true);
            return;
        }
        this.type = newType;
        this.info = GameState.spriteSheets[this.type];
        setState(newState, true);
    }

    /**
     * Walks the slots recursively from startIdx up to lastBaseSlot inclusive and takes the first
     * one whose flags[3] is clear; -1 means all were occupied. The child copies all four flags,
     * including facing and the alive flag, along with position, attack level, speed and zone, so
     * it appears exactly on this actor. takeHit calls it for hit effects, starting at slot 4.
     */
    private int findSpawnSlot(int newOwnerSlot, int startIdx, int newType, int newState) {
        if (startIdx > StoryScriptRunner.lastBaseSlot) {
            return -1;
        }
        if (GameState.actors[startIdx].flags[3]) {
            return findSpawnSlot(newOwnerSlot, startIdx + 1, newType, newState);
        }
        GameState.actors[startIdx].ownerSlot = newOwnerSlot;
        GameState.actors[startIdx].flags[0] = this.flags[0];
        GameState.actors[startIdx].flags[1] = this.flags[1];
        GameState.actors[startIdx].flags[2] = this.flags[2];
        GameState.actors[startIdx].flags[3] = this.flags[3];
        GameState.actors[startIdx].xFixed = this.xFixed;
        GameState.actors[startIdx].yFixed = this.yFixed;
        GameState.actors[startIdx].attackLevel = this.attackLevel;
        GameState.actors[startIdx].lastSpeed = this.lastSpeed;
        GameState.actors[startIdx].zone = this.zone;
        GameState.actors[startIdx].setType(newType, newState);
        return startIdx;
    }

    /**
     * Spawn a type-21 child in state {@code newState} that follows the actor in slot {@code slot}.
     * @return 4 if a slot was found, or -1 if no slot available
     */
    final int trySpawn(int slot, int unusedA, int unusedB, int newState) {
        // Spawns a type-21 effect from slot 4 onward with no offset and facing right. It then sets
        // the effect's followSlot, so update's effect branch keeps it on the followed actor every
        // tick until its animation ends. The two middle arguments are not read.
        int child = spawnAt(slot, 4, 21, newState, false, 0, 0);
        if (child != -1) {
            GameState.actors[child].followSlot = slot;
            return 4;
        }
        return -1;
    }

    /**
     * Returns the first free entity slot (starting from {@code startIdx}) and configures it as a child
     * spawned at this actor's position with the given type, state, facing, and offsets.
     */
    final int spawnAt(int newOwnerSlot, int startIdx, int newType, int newState, boolean facingLeft, int xOffsetPx, int yOffsetPx) {
        // Searches slots from startIdx up to lastBaseSlot, not including it, so this helper never
        // uses lastBaseSlot, whereas findSpawnSlot can. The child's facing comes from the
        // argument, not from this actor.
        if (startIdx >= StoryScriptRunner.lastBaseSlot) {
            return -1;
        }
        if (GameState.actors[startIdx].flags[3]) {
            return spawnAt(newOwnerSlot, startIdx + 1, newType, newState, facingLeft, xOffsetPx, yOffsetPx);
        }
        GameState.actors[startIdx].ownerSlot = newOwnerSlot;
        GameState.actors[startIdx].flags[0] = facingLeft;
        GameState.actors[startIdx].flags[1] = this.flags[1];
        GameState.actors[startIdx].flags[2] = this.flags[2];
        GameState.actors[startIdx].flags[3] = this.flags[3];
        GameState.actors[startIdx].zone = this.zone;
        // The x offset is mirrored by the requested facing: from x 200 px with an offset of 100, a
        // left-facing child starts at 100 px and a right-facing one at 300 px. The y offset is not
        // mirrored.
        if (facingLeft) {
            GameState.actors[startIdx].xFixed = this.xFixed - (xOffsetPx << 8);
        } else {
            GameState.actors[startIdx].xFixed = this.xFixed + (xOffsetPx << 8);
        }
        GameState.actors[startIdx].yFixed = this.yFixed + (yOffsetPx << 8);
        GameState.actors[startIdx].attackLevel = this.attackLevel;
        GameState.actors[startIdx].lastSpeed = this.lastSpeed;
        // The child takes this actor's aquatic flag, which decides which floor and stair tiles it
        // can land on.
        GameState.actors[startIdx].aquatic = this.aquatic;
        GameState.actors[startIdx].setType(newType, newState);
        return startIdx;
    }

    /** Like {@link #spawnAt} but searches slots up to {@code lastBaseSlot + 1 + extraOffset}. */
    final int spawnWithOffset(int newOwnerSlot, int startIdx, int newType, int newState, boolean facingLeft, int xOffsetPx, int yOffsetPx) {
        // Searches further than spawnAt, up to lastBaseSlot + poolSlotCount inclusive, and
        // otherwise copies the same fields as spawnAt.
        if (startIdx >= StoryScriptRunner.lastBaseSlot + 1 + StoryScriptRunner.poolSlotCount) {
            return -1;
        }
        if (GameState.actors[startIdx].flags[3]) {
            return spawnWithOffset(newOwnerSlot, startIdx + 1, newType, newState, facingLeft, xOffsetPx, yOffsetPx);
        }
        GameState.actors[startIdx].ownerSlot = newOwnerSlot;
        GameState.actors[startIdx].flags[0] = facingLeft;
        GameState.actors[startIdx].flags[1] = this.flags[1];
        GameState.actors[startIdx].flags[2] = this.flags[2];
        GameState.actors[startIdx].flags[3] = this.flags[3];
        GameState.actors[startIdx].zone = this.zone;
        if (facingLeft) {
            GameState.actors[startIdx].xFixed = this.xFixed - (xOffsetPx << 8);
        } else {
            GameState.actors[startIdx].xFixed = this.xFixed + (xOffsetPx << 8);
        }
        GameState.actors[startIdx].yFixed = this.yFixed + (yOffsetPx << 8);
        GameState.actors[startIdx].attackLevel = this.attackLevel;
        GameState.actors[startIdx].lastSpeed = this.lastSpeed;
        GameState.actors[startIdx].aquatic = this.aquatic;
        GameState.actors[startIdx].setType(newType, newState);
        return startIdx;
    }

    /** Spawns into the first free slot below {@code endIdx} at absolute pixel coordinates (-1 keeps the slot's own). */
    private int spawnAtPos(int newOwnerSlot, int startIdx, int endIdx, int newType, int newState, boolean facingLeft, int xPx, int yPx, int newZone) {
        // The search stops before endIdx, so callers can confine the child to a fixed range, such
        // as the slots right after a spawner's own.
        if (startIdx >= endIdx) {
            return -1;
        }
        if (GameState.actors[startIdx].flags[3]) {
            return spawnAtPos(newOwnerSlot, startIdx + 1, endIdx, newType, newState, facingLeft, xPx, yPx, newZone);
        }
        GameState.actors[startIdx].ownerSlot = newOwnerSlot;
        GameState.actors[startIdx].flags[0] = facingLeft;
        GameState.actors[startIdx].flags[1] = this.flags[1];
        GameState.actors[startIdx].flags[2] = this.flags[2];
        GameState.actors[startIdx].flags[3] = this.flags[3];
        // Unlike the other helpers, it takes the zone from the argument, while health still comes
        // from this spawner's zone with the boss flag off.
        GameState.actors[startIdx].zone = newZone;
        // Coordinates are absolute pixels. A value of -1 keeps the slot's old position, so a spawn
        // with yPx of -1 appears at whatever height the slot last held.
        if (xPx != -1) {
            GameState.actors[startIdx].xFixed = xPx << 8;
        }
        if (yPx != -1) {
            GameState.actors[startIdx].yFixed = yPx << 8;
        }
        GameState.actors[startIdx].attackLevel = this.attackLevel;
        GameState.actors[startIdx].lastSpeed = this.lastSpeed;
        GameState.actors[startIdx].aquatic = this.aquatic;
        GameState.actors[startIdx].health = GameData.getEnemyHealth(this.zone, false);
        GameState.actors[startIdx].maxHealth = GameState.actors[startIdx].health;
        GameState.actors[startIdx].setType(newType, newState);
        // respawned makes the kill reward of types 10 and 34 use zone 1.
        GameState.actors[startIdx].respawned = true;
        return startIdx;
    }

    /**
     * Per-frame update for this actor.
     *
     * @return {@code true} if the actor was updated this frame; {@code false} if it was skipped
     *         (inactive, without shape, or not visible).
     */
    boolean update() {
        // A clear flags[3] marks a dead or free slot, and a shape index of -1 means nothing to
        // draw; either one skips the tick and returns false.
        if (!this.flags[3]) {
            return false;
        }
        if (this.shapeIndex == -1) {
            return false;
        }
        // An actor whose ownerSlot is 1 or more is skipped while MapView reports it as not
        // visible, unless persistent is 1. An ownerSlot of 0 is never skipped here.
        if (this.ownerSlot >= 1 && this.persistent != 1 && !MapView.isVisible(this)) {
            return false;
        }
        // Both countdowns run before any hit logic. A cooldown of 2 set during one tick therefore
        // allows the next hero hit two ticks later.
        if (this.cooldown > 0) {
            this.cooldown--;
        }
        if (this.armorTimer > 0) {
            this.armorTimer--;
        }
        // Only types 7, 9, 10, 11, 13, 14, 22 and 34, plus airborne actors, are moved here, and an
        // airborne actor of one of those types gets two moveStep calls in the same tick. moveStep
        // returns at once when both speeds are 0.
        if (!this.frozen) {
            switch (this.type) {
                case 7:
                case 9:
                case 10:
                case 11:
                case 13:
                case 14:
                case 22:
                case 34:
                    if (canAct()) {
                        moveStep(false);
                    }
                    break;
                default:
                    break;
            }
            if (this.airborne && canAct()) {
                moveStep(false);
            }
        }
        // Acceleration is added after the movement step, so this tick moved at the old velocity.
        this.dx += this.ddx;
        this.dy += this.ddy;
        // During a cutscene, storyScript[scriptSlot][0] is the command kind, and writing 99 into
        // entry 7 marks the command finished. Kind 6 finishes when the animation ends. Kinds 7 and
        // 8 finish when x or y comes within one tick's speed of the target, then snap to it.
        if (isPaused()) {
            if (this.scriptSlot >= 0) {
                int entryType = GameState.storyScript[this.scriptSlot][0];
                if (entryType == 6) {
                    if (this.animDone) {
                        GameState.storyScript[this.scriptSlot][7] = 99;
                        this.scriptSlot = -1;
                    }
                } else if (entryType == 7) {
                    // Example: a targetX of 100 with dx 512 accepts xFixed from 25088 to 26112.
                    // The actor is then snapped to 25600, and a state from 4 to 7 becomes the
                    // matching state from 0 to 3.
                    if (this.xFixed >= (this.targetX << 8) - Math.abs(this.dx) && this.xFixed <= (this.targetX << 8) + Math.abs(this.dx)) {
                        this.xFixed = this.targetX << 8;
                        if (this.state >= 4 && this.state <= 7) {
                            setState(this.state - 4, true);
                        }
                        GameState.storyScript[this.scriptSlot][7] = 99;
                        this.scriptSlot = -1;
                    }
                } else if (entryType == 8 && this.yFixed >= (this.targetY << 8) - Math.abs(this.dy) && this.yFixed <= (this.targetY << 8) + Math.abs(this.dy)) {
                    this.yFixed = this.targetY << 8;
                    if (this.state >= 4 && this.state <= 7) {
                        setState(this.state - 4, true);
                    }
                    GameState.storyScript[this.scriptSlot][7] = 99;
                    this.scriptSlot = -1;
                }
            }
            // Actors without a cutscene role stop here, so paused actors skip the timers and the
            // AI; cutscene actors carry on below.
            if (!this.actsInCutscene) {
                return true;
            }
        }
        // tickTimers runs before the frozen check, so a frozen actor can still be released from
        // its cutscene entry.
        tickTimers();
        if (this.frozen) {
            return true;
        }
        // The label lets the type-22 branch leave the whole switch with break typeSwitch, while
        // its plain breaks leave only the inner state switch.
        typeSwitch:
        switch (this.type) {
            // Type 2 is a combo chain. In states 0 to 5 and 9 to 11, a fire press at any point in
            // the animation is latched in fireQueued. When the animation ends, the chain moves to
            // the next state only if a press was latched and GameData.attackHit is set; otherwise
            // the actor dies.
            case 2:
                switch (this.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        if (GameScreen.isFirePressed(false)) {
                            this.fireQueued = true;
                        }
                        if (this.animDone) {
                            if (this.fireQueued && GameData.attackHit) {
                                this.setState(this.state + 1, true);
                            } else {
                                this.flags[3] = false;
                            }
                            this.fireQueued = false;
                        }
                        break;
                    // State 6 branches on StoryScriptRunner.criticalKill, which takeHit sets on a
                    // critical killing blow. It goes to 7 and consumes the flag, or goes to 8 if
                    // the flag is not set.
                    case 6:
                        if (GameScreen.isFirePressed(false)) {
                            this.fireQueued = true;
                        }
                        if (this.animDone) {
                            if (this.fireQueued && GameData.attackHit) {
                                if (StoryScriptRunner.criticalKill) {
                                    this.setState(7, true);
                                    StoryScriptRunner.criticalKill = false;
                                } else {
                                    this.setState(8, true);
                                }
                            } else {
                                this.flags[3] = false;
                            }
                            this.fireQueued = false;
                        }
                        break;
                    case 7:
                    case 19:
                        if (this.animDone) {
                            this.flags[3] = false;
                        }
                        break;
                    case 8:
                    case 13:
                        if (this.animDone) {
                            this.flags[3] = false;
                        }
                        break;
                    case 9:
                    case 10:
                    case 11:
                        if (GameScreen.isFirePressed(false)) {
                            this.fireQueued = true;
                        }
                        if (this.animDone) {
                            if (this.fireQueued && GameData.attackHit) {
                                this.setState(this.state + 1, true);
                            } else {
                                this.flags[3] = false;
                            }
                            this.fireQueued = false;
                        }
                        break;
                    case 12:
                        if (this.animDone) {
                            this.setState(13, true);
                        }
                        break;
                    case 14:
                        if (this.animDone) {
                            this.setState(15, true);
                        }
                        break;
                    case 15:
                        if (this.animDone) {
                            // Only maxLevel 1 and 2 are handled. With any other value the actor
                            // stays in state 15 after its animation ends.
                            if (StoryScriptRunner.maxLevel == 1) {
                                this.setState(16, true);
                            } else if (StoryScriptRunner.maxLevel == 2) {
                                this.flags[3] = false;
                            }
                        }
                        break;
                    case 16:
                        // State 16 waits for ground contact. holdLastFrame is set after setState
                        // because setState clears it.
                        if (this.isInGroundRange()) {
                            this.setState(17, true);
                            this.holdLastFrame = true;
                        }
                        break;
                    case 17:
                        if (this.animDone) {
                            if (StoryScriptRunner.maxLevel == 1) {
                                this.setState(18, true);
                            } else if (StoryScriptRunner.maxLevel == 2) {
                                this.flags[3] = false;
                            }
                        }
                        break;
                    case 18:
                        if (this.animDone) {
                            this.setState(19, true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Effect types copy the followed actor's position every tick and free their slot when
            // the animation ends. followSlot is cleared along with flags[3] because reset does not
            // clear it, so without this a reused slot would keep following.
            case 4:
            case 6:
            case 8:
            case 21:
                if (this.followSlot != -1) {
                    Actor followed = GameState.actors[this.followSlot];
                    if (followed != null) {
                        this.xFixed = followed.xFixed;
                        this.yFixed = followed.yFixed;
                    }
                }
                if (this.animDone) {
                    this.flags[3] = false;
                    this.followSlot = -1;
                }
                break;
            // Type 7 is a helper. It lands, waits for the others, moves into formation near the
            // screen edge above the hero, and then watches the other helpers.
            case 7:
                Actor heroOf7 = GameState.actors[0];
                switch (this.state) {
                    // Landing on ground moves it to state 8 with a screen shake.
                    case 3:
                        if (isInGroundRange()) {
                            setState(8, true);
                            MenuWidget.shakeScreen(2, 2);
                        }
                        break;
                    case 4:
                        if (this.animDone) {
                            // When the state 4 animation ends, the helper moves to state 5, the
                            // hero is put into state 9, nearFoe is cleared and GameData.musicOn is
                            // set.
                            setState(5, true);
                            heroOf7.setState(9, true);
                            this.nearFoe = false;
                            GameData.musicOn = true;
                        }
                        break;
                    case 5: {
                        // Moves toward a point 20 pixels inside the screen edge: scrollX + 340
                        // when the hero faces left, scrollX + 20 otherwise. The height is 10
                        // pixels (2560 in fixed point) plus 10 more per formationIndex above the
                        // hero, so a formationIndex of 2 aims 30 pixels above the hero. 4096 is
                        // passed as the last argument.
                        int[] step = ImageRenderer.stepToward(heroOf7.flags[0] ? (GameState.scrollX + 360 - 20) << 8 : (GameState.scrollX + 20) << 8,
                                (heroOf7.yFixed - 2560) - ((this.formationIndex * 10) << 8), this.xFixed, this.yFixed, 4096);
                        this.xFixed += step[0];
                        this.yFixed += step[1];
                        // State 5 ends on animation end even if the target has not been reached;
                        // state 6 then keeps moving until stepToward returns a zero step.
                        if (this.animDone) {
                            setState(6, true);
                        }
                        break;
                    }
                    case 6: {
                        int[] step = ImageRenderer.stepToward(heroOf7.flags[0] ? (GameState.scrollX + 360 - 20) << 8 : (GameState.scrollX + 20) << 8,
                                (heroOf7.yFixed - 2560) - ((this.formationIndex * 10) << 8), this.xFixed, this.yFixed, 4096);
                        this.xFixed += step[0];
                        this.yFixed += step[1];
                        if (step[0] == 0 && step[1] == 0) {
                            setState(9, true);
                        }
                        break;
                    }
                    case 8:
                        // Scans the six slots after lastBaseSlot. nearFoe latches true once any
                        // type-7 actor there is not in state 3, which includes this actor, itself
                        // in state 8, if its slot lies in that range. Only the end of state 4
                        // clears it again.
                        for (int loop = StoryScriptRunner.lastBaseSlot + 1; loop < StoryScriptRunner.lastBaseSlot + 1 + 6; loop++) {
                            if (GameState.actors[loop].type == 7 && GameState.actors[loop].state != 3) {
                                this.nearFoe = true;
                            }
                        }
                        // The switch to state 4 is held back while the hero is in state 12.
                        if (this.nearFoe && heroOf7.state != 12) {
                            setState(4, true);
                        }
                        break;
                    case 9:
                        // State 9 runs the same scan but accepts states 5 and 6, and it puts the
                        // hero into state 10 instead of changing this actor.
                        for (int loop = StoryScriptRunner.lastBaseSlot + 1; loop < StoryScriptRunner.lastBaseSlot + 1 + 6; loop++) {
                            if (GameState.actors[loop].type == 7 && GameState.actors[loop].state != 6 && GameState.actors[loop].state != 5) {
                                this.nearFoe = true;
                            }
                        }
                        if (this.nearFoe && heroOf7.state != 10) {
                            heroOf7.setState(10, true);
                        }
                        break;
                    case 11:
                        // A type-7 actor in state 11 disappears as soon as the hero stops being of
                        // type 7.
                        if (heroOf7.type != 7) {
                            this.flags[3] = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                updateAi();
                break;
            case 10:
            case 34:
                Actor self2Player = GameState.actors[0];
                // Distance in pixels from the actor to the screen edge it faces: facing left at x
                // 300 with scrollX 200 gives 100. It is passed to canReachTarget as the reach, so
                // the actor keeps chasing a hero who is closer than that edge.
                int distToEdge = this.flags[0] ? (this.xFixed >> 8) - GameState.scrollX : (GameState.scrollX + 360) - (this.xFixed >> 8);
                switch (this.state) {
                    case 0:
                        // Each ground state first pushes the hero out of the body and then handles
                        // a hit. A handled hit has already chosen the next state, so the rest of
                        // the state's logic is skipped for that tick.
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.animDone) {
                                if (this.isNearY(60, 0)) {
                                    // After a random return from state 15, waitTimer holds the
                                    // actor idle for one wall-clock second before it decides
                                    // anything again.
                                    if (this.waitTimer > 0) {
                                        if (this.timerExpired(1000)) {
                                            this.waitTimer = 0;
                                        }
                                        break;
                                    }
                                    // The hero must be reachable on six idle decisions before the
                                    // melee attack in state 11 starts.
                                    if (this.canAttackHero(64, 30)) {
                                        this.reachCount++;
                                        if (this.reachCount >= 6) {
                                            this.setState(11, true);
                                            this.reachCount = 0;
                                        }
                                        break;
                                    }
                                    if (this.isNearX(64, 0) && this.isFacing(self2Player)) {
                                        // Only floors of type 4, 7 or 8 allow state 15, which sets
                                        // dropTimer so that floor collision is ignored. On any
                                        // other floor the actor just stays idle this tick.
                                        if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                            break;
                                        }
                                        this.setState(15, true);
                                        this.dropTimer = 4;
                                        break;
                                    }
                                    // With nothing else to do, the actor turns toward a hero
                                    // standing close behind it and then starts walking.
                                    if (this.isHeroBehind(self2Player, 60, 60)) {
                                        this.setFacing(!this.flags[0]);
                                    }
                                }
                                this.resetIdle();
                                this.setState(1, true);
                            }
                            // Probes the floor on every idle tick; losing the ground sends the
                            // actor to the fall state 6.
                            this.collideVertical(1, false);
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            }
                        }
                        break;
                    case 1:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            // Walking runs these tests in order. A ledge ahead turns it, missing
                            // ground makes it fall, and a reachable hero stops it. A floor of type
                            // 4, 7 or 8 near the hero starts state 15. A hero nearer than the
                            // screen edge keeps it walking, and a hero behind it turns it.
                            // Otherwise, the idle limit or a wall or scroll limit ahead sends it
                            // back to idle facing the other way.
                            if (this.isLedgeOnSide(this.flags[0])) {
                                this.setFacing(!this.flags[0]);
                                break;
                            }
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                                break;
                            }
                            if (this.isNearY(30, 0)) {
                                if (this.canAttackHero(64, 30)) {
                                    this.setState(0, true);
                                    break;
                                }
                                if (this.isNearX(64, 0) && this.isFacing(self2Player)) {
                                    if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                        break;
                                    }
                                    this.setState(15, true);
                                    this.dropTimer = 4;
                                    break;
                                }
                                if (this.canReachTarget(self2Player, distToEdge, 30)) {
                                    break;
                                }
                                if (this.isHeroBehind(self2Player, 60, 30)) {
                                    this.setState(0, true);
                                    this.setFacing(!this.flags[0]);
                                    break;
                                }
                            }
                            if (this.tickIdle() || this.isBlocked()) {
                                this.setState(0, true);
                                this.setFacing(!this.flags[0]);
                            }
                        }
                        break;
                    case 2:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            // State 2 checks the side opposite its facing for a ledge and switches
                            // to walking if it finds one.
                            if (this.isLedgeOnSide(!this.flags[0])) {
                                this.setState(1, true);
                                break;
                            }
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                                break;
                            }
                            if (this.animDone) {
                                this.setState(0, true);
                            }
                        }
                        break;
                    case 3:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                                break;
                            }
                            if (this.animDone) {
                                // When the stagger ends, a queued knockdown takes precedence over
                                // a queued pause. Zero health overrides both in the same tick by
                                // moving to death state 14.
                                if (this.wantsKnockdown) {
                                    this.setState(4, true);
                                    this.wantsKnockdown = false;
                                } else if (this.wantsPause) {
                                    this.setState(18, true);
                                    this.wantsPause = false;
                                } else {
                                    this.setState(0, true);
                                }
                            }
                            if (this.health <= 0) {
                                this.setState(14, true);
                            }
                        }
                        break;
                    // States 4, 5, 7 and 17 all lead to the fall state 6, which waits for ground.
                    // States 9, 10 and 12 then recover, and zero health at the end of state 10
                    // goes to death state 14 instead.
                    case 4:
                    case 17:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(6, true);
                        }
                        break;
                    case 5:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(4, true);
                        }
                        break;
                    case 6:
                        if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                            this.setState(9, true);
                        }
                        break;
                    case 7:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(4, true);
                        }
                        break;
                    case 8:
                        if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                            this.setState(9, true);
                            MenuWidget.shakeScreen(6, 8);
                        }
                        break;
                    case 9:
                        if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                            this.setState(10, true);
                        }
                        break;
                    case 10:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(12, true);
                            if (this.health <= 0) {
                                this.setState(14, true);
                            }
                        }
                        break;
                    case 11:
                        this.pushAside();
                        // The attack damages the hero on every tick in which this actor's reach
                        // box overlaps the hero, within the hero's own cooldown, and it moves to
                        // state 15 when the animation ends.
                        this.tryAttack(false);
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(15, true);
                        }
                        break;
                    case 12:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            if (this.wantsPause) {
                                this.setState(18, true);
                            } else {
                                this.setState(0, true);
                            }
                            this.wantsPause = false;
                        }
                        break;
                    case 13:
                        // State 13 slides until the actor is partly off screen or touches a wall
                        // on the side it is moving toward, then falls with a screen shake.
                        if (!this.handleNearbyEnemy() && (this.isPartlyOffScreen() || this.touchesWall(this.dx < 0))) {
                            this.setState(6, true);
                            MenuWidget.shakeScreen(6, 8);
                        }
                        break;
                    case 14:
                        if (this.animDone) {
                            // Freeing the slot, counting the kill and paying the reward happen on
                            // the tick the death animation ends. Respawned children are paid at
                            // zone 1 rates, and their flag is cleared.
                            this.flags[3] = false;
                            HeroActor.killCount++;
                            if (!this.respawned) {
                                GameData.gainExp(0, GameData.getKillExp(this.zone, false));
                                GameData.addGold(GameData.getKillGold(this.zone, false));
                                break;
                            }
                            GameData.gainExp(0, GameData.getKillExp(1, false));
                            GameData.addGold(GameData.getKillGold(1, false));
                            this.respawned = false;
                        }
                        break;
                    case 15:
                        this.pushAside();
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            // Either returns to idle with waitTimer set, which makes state 0 wait
                            // one second, or enters state 2.
                            if (ImageRenderer.randomInt(2) == 0) {
                                this.setState(0, true);
                                this.waitTimer = 1;
                                break;
                            }
                            this.setState(2, true);
                        }
                        break;
                    case 16:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                                break;
                            }
                            if (this.animDone) {
                                if (this.wantsPause) {
                                    this.setState(18, true);
                                } else {
                                    this.setState(0, true);
                                }
                                this.wantsPause = false;
                            }
                            if (this.health <= 0) {
                                this.setState(14, true);
                            }
                        }
                        break;
                    case 18:
                        // Because of the post-decrement, a pauseTimer of 20 lets 21 ticks without
                        // a hit pass before idle, leaving the timer at -1. A tick with a handled
                        // hit skips the decrement because of the short-circuit.
                        if (!this.handleNearbyEnemy() && this.pauseTimer-- <= 0) {
                            this.setState(0, true);
                        }
                        break;
                    default:
                        break;
                }
                // The second table covers states 19 to 37, a ranged set with 180-pixel reach. The
                // first table only ever sets states below 19, and the hit reactions stay on the
                // same side of 19 as the current state, so only one of the two switches acts in
                // any tick.
                Actor self3Player = GameState.actors[0];
                int distToEdge2 = this.flags[0] ? (this.xFixed >> 8) - GameState.scrollX : (GameState.scrollX + 360) - (this.xFixed >> 8);
                switch (this.state) {
                    case 19:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.animDone) {
                                if (this.isNearY(60, 0)) {
                                    if (this.waitTimer > 0) {
                                        if (this.timerExpired(1000)) {
                                            this.waitTimer = 0;
                                        }
                                        break;
                                    }
                                    // There is no reach counter here: a reachable hero starts the
                                    // ranged attack state 30 at once.
                                    if (this.canAttackHero(180, 30)) {
                                        this.setState(30, true);
                                        break;
                                    }
                                    if (this.isNearX(180, 0) && this.isFacing(self3Player)) {
                                        if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                            break;
                                        }
                                        this.setState(34, true);
                                        this.dropTimer = 4;
                                        break;
                                    }
                                    if (this.isHeroBehind(self3Player, 60, 60)) {
                                        this.setFacing(!this.flags[0]);
                                    }
                                }
                                this.resetIdle();
                                this.setState(20, true);
                            }
                            this.collideVertical(1, false);
                            if (!this.isInGroundRange()) {
                                this.setState(25, true);
                            }
                        }
                        break;
                    case 20:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.isLedgeOnSide(this.flags[0])) {
                                this.setFacing(!this.flags[0]);
                            } else if (!this.isInGroundRange()) {
                                this.setState(25, true);
                            } else {
                                if (this.isNearY(30, 0)) {
                                    if (this.canAttackHero(180, 30)) {
                                        this.setState(19, true);
                                        break;
                                    }
                                    if (this.isNearX(180, 0) && this.isFacing(self3Player)) {
                                        if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                            break;
                                        }
                                        this.setState(34, true);
                                        this.dropTimer = 4;
                                        break;
                                    }
                                    if (this.canReachTarget(self3Player, distToEdge2, 30)) {
                                        break;
                                    }
                                    if (this.isHeroBehind(self3Player, 60, 30)) {
                                        this.setState(19, true);
                                        this.setFacing(!this.flags[0]);
                                        break;
                                    }
                                }
                                if (this.tickIdle() || this.isBlocked()) {
                                    this.setState(19, true);
                                    this.setFacing(!this.flags[0]);
                                }
                            }
                        }
                        break;
                    case 21:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.isLedgeOnSide(!this.flags[0])) {
                                this.setState(20, true);
                            } else if (!this.isInGroundRange()) {
                                this.setState(25, true);
                            } else if (this.animDone) {
                                this.setState(19, true);
                            }
                        }
                        break;
                    case 22:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(25, true);
                            } else {
                                if (this.animDone) {
                                    if (this.wantsKnockdown) {
                                        this.setState(23, true);
                                        this.wantsKnockdown = false;
                                    } else if (this.wantsPause) {
                                        this.setState(37, true);
                                        this.wantsPause = false;
                                    } else {
                                        this.setState(19, true);
                                    }
                                }
                                if (this.health <= 0) {
                                    this.setState(23, true);
                                }
                            }
                        }
                        break;
                    case 23:
                    case 36:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(25, true);
                        }
                        break;
                    case 24:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(23, true);
                        }
                        break;
                    case 25:
                        if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                            this.setState(28, true);
                        }
                        break;
                    case 26:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(23, true);
                        }
                        break;
                    case 27:
                        if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                            this.setState(28, true);
                            MenuWidget.shakeScreen(6, 8);
                        }
                        break;
                    case 28:
                        if (this.isInGroundRange()) {
                            this.setState(29, true);
                        }
                        break;
                    case 29:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(31, true);
                            if (this.health <= 0) {
                                this.setState(33, true);
                            }
                        }
                        break;
                    case 30:
                        this.pushAside();
                        this.tryAttack(false);
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            // The projectile is fired once, on the tick the attack animation ends,
                            // from the actor's own position.
                            GameScreen.addProjectile(this, 1, this.xFixed, this.yFixed, this.flags[0], 0);
                            this.setState(34, true);
                        }
                        break;
                    case 31:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            if (this.wantsPause) {
                                this.setState(37, true);
                            } else {
                                this.setState(19, true);
                            }
                            this.wantsPause = false;
                        }
                        break;
                    case 32:
                        if (!this.handleNearbyEnemy() && (this.isPartlyOffScreen() || this.touchesWall(this.dx < 0))) {
                            this.setState(25, true);
                            MenuWidget.shakeScreen(6, 8);
                        }
                        break;
                    case 33:
                        if (this.animDone) {
                            this.flags[3] = false;
                            HeroActor.killCount++;
                            if (!this.respawned) {
                                GameData.gainExp(0, GameData.getKillExp(this.zone, false));
                                GameData.addGold(GameData.getKillGold(this.zone, false));
                            } else {
                                GameData.gainExp(0, GameData.getKillExp(1, false));
                                GameData.addGold(GameData.getKillGold(1, false));
                                this.respawned = false;
                            }
                        }
                        break;
                    case 34:
                        this.pushAside();
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            if (ImageRenderer.randomInt(2) == 0) {
                                this.setState(19, true);
                                this.waitTimer = 1;
                            } else {
                                this.setState(21, true);
                            }
                        }
                        break;
                    case 35:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(25, true);
                            } else {
                                if (this.animDone) {
                                    if (this.wantsPause) {
                                        this.setState(37, true);
                                    } else {
                                        this.setState(19, true);
                                    }
                                    this.wantsPause = false;
                                }
                                if (this.health <= 0) {
                                    this.setState(23, true);
                                }
                            }
                        }
                        break;
                    case 37:
                        if (!this.handleNearbyEnemy() && this.pauseTimer-- <= 0) {
                            this.setState(19, true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Type 11 follows the layout of the first table with 180-pixel reach. Its attack state
            // 11 fires projectile kind 2 when the animation ends and passes through state 19 to
            // 15, and zero health in states 3 and 16 leads to knockdown state 4 rather than
            // straight to death.
            case 11:
                Actor self4Player = GameState.actors[0];
                int distToEdge3 = this.flags[0] ? (this.xFixed >> 8) - GameState.scrollX : (GameState.scrollX + 360) - (this.xFixed >> 8);
                switch (this.state) {
                    case 0:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.animDone) {
                                if (this.isNearY(60, 0)) {
                                    if (this.waitTimer > 0) {
                                        if (this.timerExpired(1000)) {
                                            this.waitTimer = 0;
                                        }
                                        break;
                                    }
                                    if (this.canAttackHero(180, 30)) {
                                        this.setState(11, true);
                                        break;
                                    }
                                    if (this.isNearX(180, 0) && this.isFacing(self4Player)) {
                                        if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                            break;
                                        }
                                        this.setState(15, true);
                                        this.dropTimer = 4;
                                        break;
                                    }
                                    if (this.isHeroBehind(self4Player, 60, 60)) {
                                        this.setFacing(!this.flags[0]);
                                    }
                                }
                                this.resetIdle();
                                this.setState(1, true);
                            }
                            this.collideVertical(1, false);
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            }
                        }
                        break;
                    case 1:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.isLedgeOnSide(this.flags[0])) {
                                this.setFacing(!this.flags[0]);
                            } else if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else {
                                if (this.isNearY(30, 0)) {
                                    if (this.canAttackHero(180, 30)) {
                                        this.setState(0, true);
                                        break;
                                    }
                                    if (this.isNearX(180, 0) && this.isFacing(self4Player)) {
                                        if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                            break;
                                        }
                                        this.setState(15, true);
                                        this.dropTimer = 4;
                                        break;
                                    }
                                    if (this.canReachTarget(self4Player, distToEdge3, 30)) {
                                        break;
                                    }
                                    if (this.isHeroBehind(self4Player, 60, 30)) {
                                        this.setState(0, true);
                                        this.setFacing(!this.flags[0]);
                                        break;
                                    }
                                }
                                if (this.tickIdle() || this.isBlocked()) {
                                    this.setState(0, true);
                                    this.setFacing(!this.flags[0]);
                                }
                            }
                        }
                        break;
                    case 2:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.isLedgeOnSide(!this.flags[0])) {
                                this.setState(1, true);
                            } else if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else if (this.animDone) {
                                this.setState(0, true);
                            }
                        }
                        break;
                    case 3:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else {
                                if (this.animDone) {
                                    if (this.wantsKnockdown) {
                                        this.setState(4, true);
                                        this.wantsKnockdown = false;
                                    } else if (this.wantsPause) {
                                        this.setState(18, true);
                                        this.wantsPause = false;
                                    } else {
                                        this.setState(0, true);
                                    }
                                }
                                if (this.health <= 0) {
                                    this.setState(4, true);
                                }
                            }
                        }
                        break;
                    case 4:
                    case 17:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(6, true);
                        }
                        break;
                    case 5:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(4, true);
                        }
                        break;
                    case 6:
                        if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                            this.setState(9, true);
                        }
                        break;
                    case 7:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(4, true);
                        }
                        break;
                    case 8:
                        if (this.isInGroundRange()) {
                            this.setState(9, true);
                            MenuWidget.shakeScreen(6, 8);
                        }
                        break;
                    case 9:
                        if (this.isInGroundRange()) {
                            this.setState(10, true);
                        }
                        break;
                    case 10:
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            this.setState(12, true);
                            if (this.health <= 0) {
                                this.setState(14, true);
                            }
                        }
                        break;
                    case 11:
                        this.pushAside();
                        this.tryAttack(false);
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            GameScreen.addProjectile(this, 2, this.xFixed, this.yFixed, this.flags[0], 0);
                            this.setState(19, true);
                        }
                        break;
                    case 12:
                        if (this.animDone) {
                            if (this.wantsPause) {
                                this.setState(18, true);
                            } else {
                                this.setState(0, true);
                            }
                            this.wantsPause = false;
                        }
                        break;
                    case 13:
                        if (!this.isPartlyOffScreen() && !this.touchesWall(this.dx < 0)) {
                            break;
                        }
                        this.setState(6, true);
                        MenuWidget.shakeScreen(6, 8);
                        break;
                    case 14:
                        if (this.animDone) {
                            this.flags[3] = false;
                            HeroActor.killCount++;
                            GameData.gainExp(0, GameData.getKillExp(this.zone, false));
                            GameData.addGold(GameData.getKillGold(this.zone, false));
                        }
                        break;
                    case 15:
                        this.pushAside();
                        if (!this.handleNearbyEnemy() && this.animDone) {
                            if (ImageRenderer.randomInt(2) == 0) {
                                this.setState(0, true);
                                this.waitTimer = 1;
                            } else {
                                this.setState(2, true);
                            }
                        }
                        break;
                    case 16:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else {
                                if (this.animDone) {
                                    if (this.wantsPause) {
                                        this.setState(18, true);
                                    } else {
                                        this.setState(0, true);
                                    }
                                    this.wantsPause = false;
                                }
                                if (this.health <= 0) {
                                    this.setState(4, true);
                                }
                            }
                        }
                        break;
                    case 18:
                        if (!this.handleNearbyEnemy() && this.pauseTimer-- <= 0) {
                            this.setState(0, true);
                        }
                        break;
                    case 19:
                        if (this.animDone) {
                            this.setState(15, true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                Actor self5Player = GameState.actors[0];
                // The spawner works only while active and while the hero is of type 12. Each
                // attempt places a type-34 child in state 1 in the first free slot of its range,
                // arenaHalfWidth pixels to a random side and at the spawner's own height. A
                // successful spawn uses up one of spawnsLeft and sets a delay of 6.
                if (this.active && self5Player.type == 12) {
                    if (this.spawnsLeft > 0) {
                        if (this.spawnDelay <= 0) {
                            if (this.spawnAtPos(this.ownerSlot, this.ownerSlot + 1, this.ownerSlot + 1 + this.spawnSlots, 34, 1, this.flags[0],
                                    (this.xFixed >> 8) + (ImageRenderer.randomInt(2) % 2 == 0 ? this.arenaHalfWidth : -this.arenaHalfWidth),
                                    this.yFixed >> 8, this.zone) != -1) {
                                this.spawnsLeft--;
                                this.spawnDelay = 6;
                            }
                            break;
                        }
                        // The delay drops by one per tick, so the next attempt after a spawn comes
                        // on the seventh tick. While the range is full, attempts repeat every tick
                        // without using up the budget.
                        this.spawnDelay--;
                        break;
                    }
                    // Once the budget is used up, the wave counts as clear when no slot in the
                    // range has flags[3] set. MapView.resetBounds is then called, and waveCleared
                    // set, again on every following tick.
                    boolean allSpawnsGone = true;
                    for (int loop = this.ownerSlot + 1; loop < this.ownerSlot + 1 + this.spawnSlots; loop++) {
                        Actor child = GameState.actors[loop];
                        if (child.flags[3]) {
                            allSpawnsGone = false;
                        }
                    }
                    if (allSpawnsGone) {
                        MapView.resetBounds();
                        this.waveCleared = true;
                    }
                }
                break;
            case 13:
                updateDefensive();
                break;
            case 14:
                updateCaster();
                break;
            // Type 22 follows the first type-10 table with 64-pixel reach, but its attack state 11
            // leads into state 19 before 15. break typeSwitch ends the AI for the tick, while a
            // plain break drops through to the idle reset after the inner switch.
            case 22:
                Actor self6Player = GameState.actors[0];
                int distToEdge4 = this.flags[0] ? (this.xFixed >> 8) - GameState.scrollX : (GameState.scrollX + 360) - (this.xFixed >> 8);
                switch (this.state) {
                    case 0:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.isAnimDone()) {
                                if (this.isNearY(60, 0)) {
                                    if (this.waitTimer > 0) {
                                        if (this.timerExpired(1000)) {
                                            this.waitTimer = 0;
                                        }
                                        break typeSwitch;
                                    }
                                    if (this.canAttackHero(64, 30)) {
                                        this.reachCount++;
                                        if (this.reachCount >= 6) {
                                            this.setState(11, true);
                                            this.reachCount = 0;
                                        }
                                        break typeSwitch;
                                    }
                                    if (this.isNearX(64, 0) && this.isFacing(self6Player)) {
                                        if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                            break typeSwitch;
                                        }
                                        this.setState(15, true);
                                        this.dropTimer = 4;
                                        break typeSwitch;
                                    }
                                    if (this.isHeroBehind(self6Player, 60, 60)) {
                                        this.setFacing(!this.flags[0]);
                                    }
                                }
                                this.resetIdle();
                                this.setState(1, true);
                            }
                            this.collideVertical(1, false);
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            }
                        }
                        break typeSwitch;
                    case 1:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.isLedgeOnSide(this.flags[0])) {
                                this.setFacing(!this.flags[0]);
                            } else if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else {
                                if (this.isNearY(30, 0)) {
                                    if (this.canAttackHero(64, 30)) {
                                        // leaves the state switch and falls back to idle below
                                        break;
                                    }
                                    if (this.isNearX(64, 0) && this.isFacing(self6Player)) {
                                        if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                            break typeSwitch;
                                        }
                                        this.setState(15, true);
                                        this.dropTimer = 4;
                                        break typeSwitch;
                                    }
                                    if (this.canReachTarget(self6Player, distToEdge4, 30)) {
                                        break typeSwitch;
                                    }
                                    if (this.isHeroBehind(self6Player, 60, 30)) {
                                        this.setState(0, true);
                                        this.setFacing(!this.flags[0]);
                                        break typeSwitch;
                                    }
                                }
                                if (this.tickIdle() || this.isBlocked()) {
                                    this.setState(0, true);
                                    this.setFacing(!this.flags[0]);
                                }
                            }
                        }
                        break typeSwitch;
                    case 2:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (this.isLedgeOnSide(!this.flags[0])) {
                                this.setState(1, true);
                            } else if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else if (this.isAnimDone()) {
                                // A finished state 2 animation leaves only the inner switch, and
                                // the setState after that switch puts the actor into idle.
                                break;
                            }
                        }
                        break typeSwitch;
                    case 3:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else {
                                if (this.isAnimDone()) {
                                    if (this.wantsKnockdown) {
                                        this.setState(4, true);
                                        this.wantsKnockdown = false;
                                    } else if (this.wantsPause) {
                                        this.setState(18, true);
                                        this.wantsPause = false;
                                    } else {
                                        this.setState(0, true);
                                    }
                                }
                                if (this.health <= 0) {
                                    this.setState(14, true);
                                }
                            }
                        }
                        break typeSwitch;
                    case 4:
                    case 17:
                        if (!this.handleNearbyEnemy() && this.isAnimDone()) {
                            this.setState(6, true);
                        }
                        break typeSwitch;
                    case 5:
                        if (!this.handleNearbyEnemy() && this.isAnimDone()) {
                            this.setState(4, true);
                        }
                        break typeSwitch;
                    case 6:
                        if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                            this.setState(9, true);
                        }
                        break typeSwitch;
                    case 7:
                        if (!this.handleNearbyEnemy() && this.isAnimDone()) {
                            this.setState(4, true);
                        }
                        break typeSwitch;
                    case 8:
                        if (this.isInGroundRange()) {
                            this.setState(9, true);
                            MenuWidget.shakeScreen(6, 8);
                        }
                        break typeSwitch;
                    case 9:
                        if (this.isInGroundRange()) {
                            this.setState(10, true);
                        }
                        break typeSwitch;
                    case 10:
                        if (!this.handleNearbyEnemy() && this.isAnimDone()) {
                            this.setState(12, true);
                            if (this.health <= 0) {
                                this.setState(14, true);
                            }
                        }
                        break typeSwitch;
                    case 11:
                        this.pushAside();
                        this.tryAttack(false);
                        if (!this.handleNearbyEnemy() && this.isAnimDone()) {
                            this.setState(19, true);
                        }
                        break typeSwitch;
                    case 12:
                        if (this.isAnimDone()) {
                            if (this.wantsPause) {
                                this.setState(18, true);
                            } else {
                                this.setState(0, true);
                            }
                            this.wantsPause = false;
                        }
                        break typeSwitch;
                    case 13:
                        if (!this.isPartlyOffScreen() && !this.touchesWall(this.dx < 0)) {
                            break typeSwitch;
                        }
                        this.setState(6, true);
                        MenuWidget.shakeScreen(6, 8);
                        break typeSwitch;
                    case 14:
                        if (this.isAnimDone()) {
                            this.flags[3] = false;
                            HeroActor.killCount++;
                            GameData.gainExp(0, GameData.getKillExp(this.zone, false));
                            GameData.addGold(GameData.getKillGold(this.zone, false));
                        }
                        break typeSwitch;
                    case 15:
                        this.pushAside();
                        if (!this.handleNearbyEnemy() && this.isAnimDone()) {
                            if (ImageRenderer.randomInt(2) == 0) {
                                this.setState(0, true);
                                this.waitTimer = 1;
                            } else {
                                this.setState(2, true);
                            }
                        }
                        break typeSwitch;
                    case 16:
                        this.pushAside();
                        if (!this.handleNearbyEnemy()) {
                            if (!this.isInGroundRange()) {
                                this.setState(6, true);
                            } else {
                                if (this.isAnimDone()) {
                                    if (this.wantsPause) {
                                        this.setState(18, true);
                                    } else {
                                        this.setState(0, true);
                                    }
                                    this.wantsPause = false;
                                }
                                if (this.health <= 0) {
                                    this.setState(14, true);
                                }
                            }
                        }
                        break typeSwitch;
                    case 18:
                        if (!this.handleNearbyEnemy() && this.pauseTimer-- <= 0) {
                            // An expired pause also reaches the idle reset through the plain
                            // break.
                            break;
                        }
                        break typeSwitch;
                    case 19:
                        this.pushAside();
                        this.tryAttack(false);
                        if (!this.handleNearbyEnemy() && this.isAnimDone()) {
                            this.setState(15, true);
                        }
                        break typeSwitch;
                    default:
                        break typeSwitch;
                }
                // Reached only through a plain break: state 1 with the hero attackable, state 2
                // after its animation ends, or state 18 after its pause runs out.
                this.setState(0, true);
                break;
            // Type 23 runs a three-stage sequence. State 1 leads to state 2, which hurts an
            // overlapping hero and shakes the screen when it ends. State 3 then hurts again and
            // frees the slot when its animation ends.
            case 23:
                switch (this.state) {
                    case 1:
                        if (this.isAnimDone()) {
                            this.setState(2, true);
                        }
                        break;
                    case 2:
                        this.tryAttack(false);
                        if (this.isAnimDone()) {
                            this.setState(3, true);
                            MenuWidget.shakeScreen(4, 4);
                        }
                        break;
                    case 3:
                        this.tryAttack(false);
                        if (this.isAnimDone()) {
                            this.flags[3] = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Type 24 follows the same pattern with a stronger shake but ends in state 4. No case
            // here handles state 4, so the actor stays alive in it.
            case 24:
                switch (this.state) {
                    case 1:
                        if (this.isAnimDone()) {
                            this.setState(2, true);
                        }
                        break;
                    case 2:
                        this.tryAttack(false);
                        if (this.isAnimDone()) {
                            this.setState(3, true);
                            MenuWidget.shakeScreen(5, 6);
                        }
                        break;
                    case 3:
                        this.tryAttack(false);
                        if (this.isAnimDone()) {
                            this.setState(4, true);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** @return true while a cutscene runs and this actor is not one of the effect types. */
    public final boolean isPaused() {
        // Effect types 4, 6, 8 and 21 keep running during a story. Every other type counts as
        // paused, and only actsInCutscene lets such an actor still act.
        if (GameState.storyRunning) {
            switch (this.type) {
                case 4:
                case 6:
                case 8:
                case 21:
                    break;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * If a wall touches the given side of this hitbox,
     * snap the position flush with the blocking tile and return {@code true}.
     *
     * @param wallSide  -1 = left wall, 1 = right wall, 0 = the side the actor faces
     * @param strict    if {@code true}, probe one pixel beyond the hitbox
     * @return {@code true} if a wall was found and the position was snapped
     */
    final boolean collideWall(int wallSide, boolean strict) {
        // A paused actor without a cutscene role, and any airborne actor, skips collision entirely
        // and reports no wall.
        if (isPaused() && !this.actsInCutscene) {
            return false;
        }
        if (this.airborne) {
            return false;
        }
        int px = this.xFixed >> 8;
        int probeX;
        // Side -1 probes the left edge of the box. Sides 1 and 0 both probe the right edge, and 0
        // only lets the facing choose which side to snap to. A strict probe looks one pixel
        // outside the box.
        if (wallSide == -1) {
            probeX = px + this.bounds[0];
            if (strict) {
                probeX--;
            }
        } else {
            probeX = px + this.bounds[2];
            if (strict) {
                probeX++;
            }
        }
        int col;
        // Integer division truncates toward zero, so a probe at x -5 would otherwise land in
        // column 0; -1 keeps it out of the map's first column.
        if (probeX < 0) {
            col = -1;
        } else {
            col = probeX / MapRenderer.tileWidth;
        }
        // The rows run from one pixel below the box top to the box bottom and are scanned from the
        // bottom up; only tile type 3 counts as a wall.
        int rowTop = ((this.yFixed >> 8) + this.bounds[1] + 1) / MapRenderer.tileHeight;
        int rowBottom = ((this.yFixed >> 8) + this.bounds[3]) / MapRenderer.tileHeight;
        byte tile = 0;
        int row = rowBottom;
        while (row >= rowTop) {
            tile = MapRenderer.getTileType(col, row);
            if (tile != 3) {
                row--;
            } else {
                // Snaps the box flush with the wall. For a left wall in column 5 with 16-pixel
                // tiles and bounds[0] of -8, x becomes 96 + 8 = 104. For a right wall in column 7
                // with bounds[2] of 8, x becomes 112 - 1 - 8 = 103.
                if (wallSide == -1 || (wallSide == 0 && this.flags[0])) {
                    this.xFixed = (((col + 1) * MapRenderer.tileWidth) - this.bounds[0]) << 8;
                } else {
                    this.xFixed = ((col * MapRenderer.tileWidth) - 1 - this.bounds[2]) << 8;
                }
                // strict doubles as a record flag. A strict probe or any hit stores the tile in
                // wallLeft or wallRight, while a non-strict miss leaves them untouched, which is
                // how moveStep's -1 marker survives to trigger a strict reprobe.
                strict = true;
                break;
            }
        }
        if (strict) {
            if (wallSide == -1) {
                this.wallLeft = tile;
            } else if (wallSide == 1) {
                this.wallRight = tile;
            }
        }
        // tile holds the last cell scanned, so a miss returns false; if the row range is empty,
        // tile stays 0.
        if (tile == 3) {
            return true;
        }
        return false;
    }

    /**
     * If a floor or ceiling touches the given side of this hitbox,
     * snap the position flush with the blocking tile and return {@code true}.
     *
     * @param verticalDir  -1 = ceiling, 1 = floor
     * @param strict       if {@code true}, probe one pixel beyond the hitbox
     * @return {@code true} if a surface was found and the position was snapped
     */
    final boolean collideVertical(int verticalDir, boolean strict) {
        // While dropTimer is above 0, no floor or ceiling stops the actor.
        if (this.dropTimer > 0) {
            return false;
        }
        if (isPaused() && !this.actsInCutscene) {
            return false;
        }
        if (this.airborne) {
            return false;
        }
        int colLeft = ((this.xFixed >> 8) + this.bounds[0]) / MapRenderer.tileWidth;
        int colRight = ((this.xFixed >> 8) + this.bounds[2]) / MapRenderer.tileWidth;
        int py = this.yFixed >> 8;
        // Direction -1 probes the box top and 1 the box bottom, one pixel further out when strict.
        // Direction 0 probes the origin row and never snaps or records anything.
        if (verticalDir < 0) {
            py += this.bounds[1];
            if (strict) {
                py--;
            }
        } else if (verticalDir > 0) {
            py += this.bounds[3];
            if (strict) {
                py++;
            }
        }
        int row = py / MapRenderer.tileHeight;
        // Truncating division maps y values from -15 to -1 to row 0; forcing -1 keeps the space
        // just above the map out of the top row.
        if (py < 0 && py > -16) {
            row = -1;
        }
        byte tile = 0;
        int col = colLeft;
        while (col <= colRight) {
            tile = MapRenderer.getTileType(col, row);
            // A ceiling stops only on tile 3. A floor stops on tile 3 or 4, or only on 3 for
            // aquatic actors. Columns are scanned left to right, and the scan stops at the first
            // hit.
            if ((verticalDir < 0 && tile != 3) || (verticalDir > 0 && (this.aquatic
                    ? tile != 3
                    : tile < 3 || tile > 4))) {
                col++;
            } else {
                if (verticalDir == -1) {
                    // A ceiling snap puts the box top at the tile's bottom: row 4 with 16-pixel
                    // tiles and bounds[1] of -30 gives y = 80 + 30 = 110. A floor snap puts the
                    // box bottom one pixel above the tile: row 10 with bounds[3] of 0 gives y =
                    // 159.
                    this.yFixed = (((row + 1) * MapRenderer.tileHeight) - this.bounds[1]) << 8;
                } else if (verticalDir == 1) {
                    this.yFixed = ((row * MapRenderer.tileHeight) - 1 - this.bounds[3]) << 8;
                }
                strict = true;
                break;
            }
        }
        // As in collideWall, a hit or a strict probe records the tile, and a non-strict miss
        // leaves moveStep's -1 marker in place.
        if (strict) {
            if (verticalDir < 0) {
                this.ceilingTile = tile;
            } else if (verticalDir > 0) {
                this.floorTile = tile;
            }
        }
        if (verticalDir == -1) {
            if (tile == 3) {
                return true;
            }
            return false;
        }
        // The floor result depends on the last tile scanned and is true for types 3 and 4.
        if (tile < 3 || tile > 4) {
            return false;
        }
        return true;
    }

    /**
     * Returns {@code true} if a solid tile touches the given side of the extents box.
     *
     * @param direction -1 to check the left column, 1 for the right column
     * @param strict    unused
     * @return {@code true} if a solid tile was found
     */
    final boolean hasSolidBeside(int direction, boolean strict) {
        // Unlike collideWall, it measures the extents box, moves nothing, records nothing and
        // ignores strict. It returns true on the first tile of type 3 in the column beside that
        // box.
        if (isPaused() && !this.actsInCutscene) {
            return false;
        }
        if (this.airborne) {
            return false;
        }
        int px = this.xFixed >> 8;
        int probeX;
        if (direction == -1) {
            probeX = px + this.extents[0];
        } else {
            probeX = px + this.extents[2];
        }
        int col;
        if (probeX < 0) {
            col = -1;
        } else {
            col = probeX / MapRenderer.tileWidth;
        }
        int rowTop = ((this.yFixed >> 8) + this.extents[1] + 1) / MapRenderer.tileHeight;
        int rowBottom = ((this.yFixed >> 8) + this.extents[3]) / MapRenderer.tileHeight;
        byte tile = 0;
        for (int row = rowBottom; row >= rowTop; row--) {
            tile = MapRenderer.getTileType(col, row);
            if (tile == 3) {
                return true;
            }
        }
        if (tile == 3) {
            return true;
        }
        return false;
    }

    /**
     * Returns {@code true} if a solid tile touches the top or bottom of the extents box.
     *
     * @param direction negative for the top row, positive for the bottom row
     * @param strict    unused
     * @return {@code true} if a solid tile was found
     */
    final boolean hasSolidAboveBelow(int direction, boolean strict) {
        // Has the same gates as collideVertical, including dropTimer, but tests the extents box,
        // returns true on the first type-3 tile along the row and changes no state.
        if (this.dropTimer > 0) {
            return false;
        }
        if (isPaused() && !this.actsInCutscene) {
            return false;
        }
        if (this.airborne) {
            return false;
        }
        int colLeft = ((this.xFixed >> 8) + this.extents[0]) / MapRenderer.tileWidth;
        int colRight = ((this.xFixed >> 8) + this.extents[2]) / MapRenderer.tileWidth;
        int py = this.yFixed >> 8;
        if (direction < 0) {
            py += this.extents[1];
        } else if (direction > 0) {
            py += this.extents[3];
        }
        int row = py / MapRenderer.tileHeight;
        if (py < 0 && py > -16) {
            row = -1;
        }
        byte tile = 0;
        for (int col = colLeft; col <= colRight; col++) {
            tile = MapRenderer.getTileType(col, row);
            if (tile == 3) {
                return true;
            }
        }
        if (tile == 3) {
            return true;
        }
        return false;
    }

    /**
     * Snap the actor's Y onto slope tiles (type 9) and, while not stunned and not rising,
     * onto stair tiles (types 5 to 8, or 5 and 6 for aquatic actors).
     *
     * @return {@code true} if a slope or stair was found and Y was adjusted
     */
    final boolean snapToFloor() {
        // rightOffset is how far into its tile the right edge sits, plus one; leftOffset is the
        // same for the left edge, without the plus one. With 16-pixel tiles and the right edge at
        // x 37, rightCol is 2 and rightOffset is 6.
        int rightCol = ((this.xFixed >> 8) + this.bounds[2]) / MapRenderer.tileWidth;
        int rightOffset = ((this.xFixed >> 8) + this.bounds[2]) % MapRenderer.tileWidth + 1;
        int leftCol = ((this.xFixed >> 8) + this.bounds[0]) / MapRenderer.tileWidth;
        int leftOffset = ((this.xFixed >> 8) + this.bounds[0]) % MapRenderer.tileWidth;
        int bottomRow = ((this.yFixed >> 8) + this.bounds[3]) / MapRenderer.tileHeight;
        boolean onSlope = false;
        // The loop header covers bottomRow only, so the body runs once, and each break ends the
        // slope search at the first match.
        for (int row = bottomRow; row >= bottomRow; row--) {
            // Slope tiles are type 9. Where isBlocked is false, the right edge is used and the
            // height drops by rightOffset, so the surface rises one pixel for each pixel to the
            // right. Where it is true, the left edge is used and the height grows with leftOffset.
            // The checks cover the same row, then one row up and one row down, then a corner case:
            // a slope one column beyond with a type-3 tile under the edge.
            if (!MapRenderer.isBlocked(rightCol, row) && MapRenderer.getTileType(rightCol, row) == 9) {
                // This writes the origin yFixed directly rather than the box bottom: row 5 with
                // 16-pixel tiles and rightOffset 6 gives y = 96 - 1 - 6 = 89.
                this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 - rightOffset << 8;
                onSlope = true;
                break;
            }
            if (MapRenderer.isBlocked(leftCol, row) && MapRenderer.getTileType(leftCol, row) == 9) {
                this.yFixed = row * MapRenderer.tileHeight - 1 + leftOffset << 8;
                onSlope = true;
                break;
            }
            if (!MapRenderer.isBlocked(rightCol, row - 1) && MapRenderer.getTileType(rightCol, row - 1) == 9) {
                this.yFixed = row * MapRenderer.tileHeight - 1 - rightOffset << 8;
                onSlope = true;
                break;
            }
            if (!MapRenderer.isBlocked(rightCol, row + 1) && MapRenderer.getTileType(rightCol, row + 1) == 9) {
                this.yFixed = (row + 2) * MapRenderer.tileHeight - 1 - rightOffset << 8;
                onSlope = true;
                break;
            }
            if (MapRenderer.getTileType(rightCol + 1, row) == 9 && MapRenderer.getTileType(rightCol, row + 1) == 3) {
                this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 << 8;
                onSlope = true;
                break;
            }
            if (MapRenderer.isBlocked(leftCol, row - 1) && MapRenderer.getTileType(leftCol, row - 1) == 9) {
                this.yFixed = (row - 1) * MapRenderer.tileHeight - 1 + leftOffset << 8;
                onSlope = true;
                break;
            }
            if (MapRenderer.isBlocked(leftCol, row + 1) && MapRenderer.getTileType(leftCol, row + 1) == 9) {
                this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 + leftOffset << 8;
                onSlope = true;
                break;
            }
            if (MapRenderer.isBlocked(leftCol - 1, row) && MapRenderer.getTileType(leftCol - 1, row) == 9
                    && MapRenderer.getTileType(leftCol, row + 1) == 3) {
                this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 << 8;
                onSlope = true;
                break;
            }
        }
        boolean onStairs = false;
        // Stairs are checked only when dropTimer has run out and the actor is not moving upward,
        // so an actor that is rising or dropping passes through them.
        if (this.dropTimer <= 0 && this.dy >= 0) {
            // Stairs use half the slope rate. With the right edge at x 37 and 16-pixel tiles, 37 %
            // 16 is 5, so rightHalf is 5 / 2 + 1 = 3 and rightHalfLow is 3 + 8 = 11. Types 5 and 7
            // pair the smaller right offset with the larger left one, and types 6 and 8 the
            // reverse.
            int rightHalf = ((this.xFixed >> 8) + this.bounds[2]) % MapRenderer.tileWidth / 2 + 1;
            int rightHalfLow = rightHalf + MapRenderer.tileHeight / 2;
            int leftHalf = ((this.xFixed >> 8) + this.bounds[0]) % MapRenderer.tileWidth / 2;
            int leftHalfLow = leftHalf + MapRenderer.tileHeight / 2;
            int stairRow = ((this.yFixed >> 8) + this.bounds[3]) / MapRenderer.tileHeight;
            // Aquatic actors take only stair types 5 and 6. The loop tries each allowed type in
            // that order at the same eight cell positions as the slope search, and the first match
            // wins.
            byte[] allow = !this.aquatic ? new byte[]{5, 6, 7, 8} : new byte[]{5, 6};
            int[] leftOffsets = {leftHalfLow, leftHalf, leftHalfLow, leftHalf};
            int[] rightOffsets = {rightHalf, rightHalfLow, rightHalf, rightHalfLow};
            stairSearch:
            for (int row = stairRow; row >= stairRow; row--) {
                for (int k = 0; k < allow.length; k++) {
                    byte targetTile = allow[k];
                    if (!MapRenderer.isBlocked(rightCol, row) && MapRenderer.getTileType(rightCol, row) == targetTile) {
                        this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 - rightOffsets[k] << 8;
                        // Unlike the slope search, a stair hit stores its tile in floorTile, and
                        // isInGroundRange accepts it because 5 to 8 fall within its 3 to 8 range.
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                    if (MapRenderer.isBlocked(leftCol, row) && MapRenderer.getTileType(leftCol, row) == targetTile) {
                        this.yFixed = row * MapRenderer.tileHeight - 1 + leftOffsets[k] << 8;
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                    if (!MapRenderer.isBlocked(rightCol, row - 1) && MapRenderer.getTileType(rightCol, row - 1) == targetTile) {
                        this.yFixed = row * MapRenderer.tileHeight - 1 - rightOffsets[k] << 8;
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                    if (!MapRenderer.isBlocked(rightCol, row + 1) && MapRenderer.getTileType(rightCol, row + 1) == targetTile) {
                        this.yFixed = (row + 2) * MapRenderer.tileHeight - 1 - rightOffsets[k] << 8;
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                    // The corner case also accepts type 4 under the edge, whereas the slope search
                    // requires type 3.
                    if (MapRenderer.getTileType(rightCol + 1, row) == targetTile
                            && (MapRenderer.getTileType(rightCol, row + 1) == 3 || MapRenderer.getTileType(rightCol, row + 1) == 4)) {
                        this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 << 8;
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                    if (MapRenderer.isBlocked(leftCol, row - 1) && MapRenderer.getTileType(leftCol, row - 1) == targetTile) {
                        this.yFixed = (row - 1) * MapRenderer.tileHeight - 1 + leftOffsets[k] << 8;
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                    if (MapRenderer.isBlocked(leftCol, row + 1) && MapRenderer.getTileType(leftCol, row + 1) == targetTile) {
                        this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 + leftOffsets[k] << 8;
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                    if (MapRenderer.isBlocked(leftCol - 1, row) && MapRenderer.getTileType(leftCol - 1, row) == targetTile
                            && (MapRenderer.getTileType(leftCol, row + 1) == 3 || MapRenderer.getTileType(leftCol, row + 1) == 4)) {
                        this.yFixed = (row + 1) * MapRenderer.tileHeight - 1 << 8;
                        this.floorTile = targetTile;
                        onStairs = true;
                        break stairSearch;
                    }
                }
            }
        }
        if (onSlope || onStairs) {
            return true;
        }
        return false;
    }

    /**
     * Advance this actor one physics step: apply velocity, resolve wall and floor collisions.
     *
     * @param forceStep  true to process one step even when velocity is zero (used for spawn-in)
     * @return {@code true} if the actor moved (or if {@code forceStep} was true)
     */
    boolean moveStep(boolean forceStep) {
        // An unforced call with no velocity does nothing and returns false, leaving the
        // contact-tile fields as they were.
        if (!forceStep && this.dx == 0 && this.dy == 0) {
            return false;
        }
        // Splits the move so that each sub-step is shorter than one tile on both axes. steps is
        // floor(|dx| / (tileWidth * 256)), or the y equivalent if larger, plus 1. Example: dx
        // 10240 (40 pixels) with 16-pixel tiles gives 10240 / 16 = 640 and 640 >> 8 = 2, so 3
        // steps of 3413.
        int steps = Math.max(Math.abs(this.dx / MapRenderer.tileWidth) >> 8,
                Math.abs(this.dy / MapRenderer.tileHeight) >> 8) + 1;
        int stepX = this.dx / steps;
        int stepY = this.dy / steps;
        // -1 marks each side as not yet probed in this move. The collision calls overwrite it on a
        // hit, and the strict reprobes after the loop fill in whatever is left.
        this.wallLeft = -1;
        this.wallRight = -1;
        this.ceilingTile = -1;
        this.floorTile = -1;
        for (int s = 0; s < steps; s++) {
            boolean wallCollision = false;
            // A sub-step that would carry the origin past maxScrollX + 360 while moving right, or
            // below minScrollX while moving left, is dropped, and the step stays 0 for the rest of
            // the move.
            if (((this.xFixed + stepX) >> 8) > MapView.maxScrollX + 360 && stepX > 1) {
                stepX = 0;
            } else if (((this.xFixed + stepX) >> 8) < MapView.minScrollX && stepX < 1) {
                stepX = 0;
            }
            this.xFixed += stepX;
            // The wall side follows the sign of dx, not of the possibly zeroed step, and a wall
            // hit sets stepX to 0 for the remaining sub-steps. x is resolved before y in each
            // sub-step.
            if (this.dx != 0) {
                if (this.dx > 0) {
                    wallCollision = collideWall(1, false);
                } else {
                    wallCollision = collideWall(-1, false);
                }
                if (wallCollision) {
                    stepX = 0;
                }
            }
            boolean floorCollision = false;
            this.yFixed += stepY;
            if (this.dy != 0) {
                if (this.dy > 0) {
                    floorCollision = collideVertical(1, false);
                } else {
                    floorCollision = collideVertical(-1, false);
                }
                if (floorCollision) {
                    stepY = 0;
                }
            }
            // Slopes and stairs are checked on every sub-step. Landing on one stops the remaining
            // vertical steps, but dy itself is left unchanged.
            if (snapToFloor()) {
                stepY = 0;
            }
        }
        // Each side not yet recorded is probed one pixel outside the box, which records its tile
        // and snaps the actor out if it is embedded.
        if (this.wallLeft == -1) {
            collideWall(-1, true);
        }
        if (this.wallRight == -1) {
            collideWall(1, true);
        }
        if (this.ceilingTile == -1) {
            collideVertical(-1, true);
        }
        if (this.floorTile == -1) {
            collideVertical(1, true);
        }
        return true;
    }

    /**
     * Flip the actor's horizontal facing direction, reversing velocity and acceleration.
     *
     * @param facingLeft  {@code true} to face left, {@code false} to face right
     * @return {@code true} if the facing direction actually changed
     */
    final boolean setFacing(boolean facingLeft) {
        // Returns false without changing anything when the facing already matches. A turn mirrors
        // horizontal velocity, acceleration and camera lead, and rebuilds the box because its left
        // and right offsets swap.
        if (this.flags[0] == facingLeft) {
            return false;
        }
        this.flags[0] = facingLeft;
        this.dx = -this.dx;
        this.ddx = -this.ddx;
        this.cameraLeadX = -this.cameraLeadX;
        refreshBounds(true);
        return true;
    }

    /**
     * Switch to a new animation state, resetting timers and resolving direction-adjusted
     * velocity and acceleration from the sprite sheet's {@code seqMotion}.
     *
     * @param newState  the animation state ID to transition into
     * @param unused    unused
     */
    final void setState(int newState, boolean unused) {
        // Restarting the state resets the animation counters and clears animDone and
        // holdLastFrame, so a caller that wants holdLastFrame must set it afterwards.
        this.animDone = false;
        this.state = newState;
        this.stateTick = 0;
        this.animTick = 0;
        // The first frame is resolved before refreshBounds so that the box matches the new shape.
        this.shapeIndex = this.info.getFrame(this.state, this.stateTick);
        this.holdLastFrame = false;
        refreshBounds(true);
        // seqMotion holds four values per state (dx, dy, ddx, ddy), so state 3 reads entries 12 to
        // 15. Horizontal values flip with flags[0] and vertical ones with flags[1]. Any velocity
        // left from the previous state is replaced.
        this.dx = this.info.seqMotion[this.state << 2];
        if (this.flags[0]) {
            this.dx = -this.dx;
        }
        this.dy = this.info.seqMotion[(this.state << 2) + 1];
        if (this.flags[1]) {
            this.dy = -this.dy;
        }
        this.ddx = this.info.seqMotion[(this.state << 2) + 2];
        if (this.flags[0]) {
            this.ddx = -this.ddx;
        }
        this.ddy = this.info.seqMotion[(this.state << 2) + 3];
        if (this.flags[1]) {
            this.ddy = -this.ddy;
        }
    }

    /**
     * Recompute the hurtbox in pixel coordinates from the current animation shape.
     * Handles horizontal mirroring when {@code flags[0]} (facing left) is set.
     *
     * @param forceRecalc  must be {@code true} to trigger recalculation
     * @return the updated {@code bounds} array: {@code {left, top, right, bottom}} in pixels
     */
    final int[] refreshBounds(boolean forceRecalc) {
        // Passing false returns the box cached by the last setState or setFacing without reading
        // the shape data, and overlapsBox, pushAside and handleNearbyEnemy rely on that cache.
        if (!forceRecalc) {
            return this.bounds;
        }
        for (int i = 0; i < 4; i++) {
            this.bounds[i] = 0;
        }
        short[] offsets = this.info.frameOffsets;
        if (this.shapeIndex != -1 && offsets != null) {
            // Each shape has eight shorts in frameOffsets: left, top, right and bottom of the
            // hurtbox, followed by the four extents that getExtents reads. Facing left mirrors
            // left and right, so offsets of -8 and 12 become -12 and 8. With no shape or no
            // offsets, the box stays all zero.
            this.bounds[1] = offsets[(this.shapeIndex << 3) + 1];
            this.bounds[3] = offsets[(this.shapeIndex << 3) + 3];
            if (this.flags[0]) {
                this.bounds[0] = -offsets[(this.shapeIndex << 3) + 2];
                this.bounds[2] = -offsets[this.shapeIndex << 3];
            } else {
                this.bounds[0] = offsets[this.shapeIndex << 3];
                this.bounds[2] = offsets[(this.shapeIndex << 3) + 2];
            }
        }
        return this.bounds;
    }

    /**
     * Return raw shape-offset extents, mirrored when facing left.
     * Returns the cached {@code extents} array: {@code {left, top, right, bottom}} from shape data.
     */
    final int[] getExtents() {
        // Recomputed on every call from entries 4 to 7 of the shape, with the same mirroring as
        // refreshBounds. The same array is returned each time, so a caller holding it sees the
        // values from the next call.
        short[] offsets = this.info.frameOffsets;
        for (int i = 0; i < 4; i++) {
            this.extents[i] = 0;
        }
        if (this.shapeIndex != -1 && offsets != null) {
            if (this.flags[0]) {
                this.extents[0] = -offsets[(this.shapeIndex << 3) + 4 + 2];
                this.extents[2] = -offsets[(this.shapeIndex << 3) + 4];
            } else {
                this.extents[0] = offsets[(this.shapeIndex << 3) + 4];
                this.extents[2] = offsets[(this.shapeIndex << 3) + 4 + 2];
            }
            this.extents[1] = offsets[(this.shapeIndex << 3) + 4 + 1];
            this.extents[3] = offsets[(this.shapeIndex << 3) + 4 + 3];
        }
        return this.extents;
    }

    /**
     * Wall-clock timer helper.  Pass {@code timeoutMs <= 0} to cancel.
     * Returns {@code true} once the elapsed time since the first call reaches {@code timeoutMs}.
     *
     * @param timeoutMs  timeout in milliseconds; 0 or negative cancels the timer
     * @return {@code true} when the timeout has elapsed (one-shot per start)
     */
    final boolean timerExpired(int timeoutMs) {
        // The first call with a positive timeout only records the start time and returns false.
        // Later calls return true once the elapsed wall-clock time reaches the timeout, then clear
        // the start so that the next call begins a new wait. Time comes from
        // System.currentTimeMillis, so the wait does not depend on the tick rate.
        if (timeoutMs <= 0) {
            this.waitStart = 0L;
            return false;
        }
        if (this.waitStart == 0L) {
            this.waitStart = System.currentTimeMillis();
            return false;
        }
        if (System.currentTimeMillis() - this.waitStart >= timeoutMs) {
            this.waitStart = 0L;
            return true;
        }
        return false;
    }

    /** @return true if the actor in slot {@code index} is within {@code range} pixels horizontally. */
    private boolean isNearX(int range, int index) {
        // Compares in fixed point, inclusive of the limit: a range of 64 accepts a difference of
        // up to 16384. Every caller passes 0 as index, so the comparison is always against the
        // hero.
        int dist = Math.abs(this.xFixed - GameState.actors[index].xFixed);
        if (dist <= range << 8) {
            return true;
        }
        return false;
    }

    /** @return true if the actor in slot {@code index} is within {@code range} pixels vertically. */
    private boolean isNearY(int range, int index) {
        // With a range of 0, as the boss death states use, it is true only when both fixed-point y
        // values are identical.
        int dist = Math.abs(this.yFixed - GameState.actors[index].yFixed);
        if (dist <= range << 8) {
            return true;
        }
        return false;
    }

    /** @return {@code true} if the last floor tile touched is of a ground type (3 to 8). */
    final boolean isInGroundRange() {
        // Depends on the floorTile left by the last moveStep or floor probe. Both -1 from an
        // unprobed move and 0 from an empty scan count as no ground, and slope type 9 also falls
        // outside the range.
        if (this.floorTile >= 3 && this.floorTile <= 8) {
            return true;
        }
        return false;
    }

    /**
     * Check helpers and the hero for a hurtbox overlap; react to the hit if found.
     * @return true if a hit was handled
     */
    private boolean handleNearbyEnemy() {
        // Type-7 helpers in the pool slots after StoryScriptRunner.baseOffset are checked first
        // and ignore the cooldown. The hero in slot 0 is checked only when no helper overlaps and
        // the cooldown has run out. A hit means the other actor's reach box meets this actor's
        // hurtbox.
        boolean foundHelper = false;
        this.attackType = 0;
        Actor target = GameState.actors[0];
        for (int loop = StoryScriptRunner.baseOffset + 1;
                loop < StoryScriptRunner.baseOffset + 1 + StoryScriptRunner.poolSlotCount; loop++) {
            if (GameState.actors[loop].flags[3] && GameState.actors[loop].type == 7) {
                target = GameState.actors[loop];
                if (overlaps(target)) {
                    foundHelper = true;
                    break;
                }
            }
        }
        if (!foundHelper) {
            if (this.cooldown != 0) {
                return false;
            }
            target = GameState.actors[0];
            if (!overlaps(target)) {
                return false;
            }
        }
        // This cooldown of 1 is replaced by 2 below before anything reads it.
        this.cooldown = 1;
        GameScreen.countHit();
        // Turns to face the actor that hit: if that actor is to the left or at the same x, this
        // actor faces left.
        setFacing(this.xFixed - target.xFixed >= 0);
        boolean attackLeft = false;
        boolean attackRight = false;
        boolean attackSpecial = false;
        boolean attackMelee = false;
        boolean attackSpecial2 = false;
        boolean attackRanged = false;
        // Records that an attack landed, which the type-2 combo states read to continue their
        // chain.
        GameData.attackHit = true;
        this.cooldown = 2;
        // The hitting actor's type and state choose reaction flags and attackType, the effect that
        // takeHit spawns. attackLeft leads to state 7, attackRight to 13, attackSpecial to 4,
        // attackMelee to 16, attackSpecial2 to 8 and attackRanged to 17, or to their counterparts
        // in the second table.
        switch (target.type) {
            case 0:
                switch (target.state) {
                    case 17:
                    case 23:
                        // A type-0 hero that hits while in state 17 or 23 is itself switched to
                        // state 7 and stopped. A type-6 effect in state 6 is then spawned from
                        // this actor's position, two thirds of the way up its box: a top of -30
                        // gives an offset of -20 pixels.
                        target.setType(0, 7);
                        target.grounded = true;
                        target.dx = 0;
                        spawnAt(target.ownerSlot, 4, 6, 6, target.flags[0], 0, (refreshBounds(false)[1] << 1) / 3);
                        MenuWidget.shakeScreen(6, 8);
                        attackLeft = true;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (target.state) {
                    case 0:
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        attackMelee = true;
                        break;
                    case 3:
                    case 8:
                    case 9:
                    case 15:
                    case 16:
                        attackRanged = true;
                        break;
                    default:
                        break;
                }
                // A type-1 hitter also queues a 20-tick pause after the stagger, except against
                // type 9.
                this.attackType = 1;
                if (this.type != 9) {
                    this.wantsPause = true;
                    this.pauseTimer = 20;
                }
                break;
            case 2:
                this.attackType = 2;
                switch (target.state) {
                    case 0:
                        this.attackType = 5;
                        break;
                    case 2:
                        this.attackType = 5;
                        break;
                    case 3:
                        this.attackType = 4;
                        break;
                    case 4:
                        this.attackType = 6;
                        attackLeft = true;
                        break;
                    case 5:
                        this.attackType = 6;
                        break;
                    case 7:
                        this.attackType = 5;
                        break;
                    case 8:
                        this.attackType = 2;
                        break;
                    case 9:
                        attackRight = true;
                        break;
                    case 11:
                        this.attackType = 3;
                        attackMelee = true;
                        break;
                    case 12:
                        this.attackType = 4;
                        attackSpecial = true;
                        break;
                    case 13:
                        // State 13 picks a random effect code, 2 to 6 if randomInt(5) yields 0 to
                        // 4.
                        this.attackType = (byte) (ImageRenderer.randomInt(5) + 2);
                        break;
                    case 14:
                        this.attackType = 3;
                        attackSpecial2 = true;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                this.attackType = 2;
                switch (target.state) {
                    case 0:
                        this.attackType = 6;
                        break;
                    case 1:
                        this.attackType = 3;
                        break;
                    case 2:
                        this.attackType = 2;
                        break;
                    case 4:
                        this.attackType = 3;
                        break;
                    case 6:
                        this.attackType = 6;
                        break;
                    case 8:
                        this.attackType = 5;
                        attackRight = true;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                this.attackType = (byte) (ImageRenderer.randomInt(5) + 2);
                // A helper hit always queues a knockdown and an extra flash, with a random effect
                // code.
                this.wantsKnockdown = true;
                this.pendingFx = true;
                break;
            default:
                break;
        }
        // Types 9, 13 and 14 take damage first and then may skip the reaction. Type 9 in state 19
        // keeps attacking, and active armor skips the reaction to hero hits but not to helper
        // hits.
        switch (this.type) {
            case 9:
            case 13:
            case 14:
                takeHit(target, 99);
                if (this.type == 9 && this.state == 19) {
                    return true;
                }
                if (this.armorTimer > 0 && !foundHelper) {
                    return true;
                }
                // Each hit that gets this far starts 12 ticks of armor when randomInt(100) is
                // below 30.
                if (ImageRenderer.randomInt(100) < 30) {
                    this.armorTimer = 12;
                }
                // For directional reactions, if the hitting actor faces the same way as this actor
                // after the earlier turn, this actor turns around again.
                if ((attackLeft || attackRight || attackSpecial || attackSpecial2) && target.flags[0] == this.flags[0]) {
                    setFacing(!this.flags[0]);
                }
                switch (this.state) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // A hit on an actor already in states 4 to 7 becomes attackLeft when no
                        // other flag is set, unless the hitting actor is in state 5.
                        if (!attackLeft && !attackRight && !attackSpecial && !attackMelee && !attackSpecial2 && target.state != 5) {
                            attackLeft = true;
                        }
                        break;
                    default:
                        break;
                }
                // The flags are checked in a fixed order, so the first one set decides the state.
                // With none set, the actor falls through to stagger state 3 after the switch.
                if (attackLeft) {
                    setState(7, true);
                    return true;
                }
                if (attackRight) {
                    setState(13, true);
                    return true;
                }
                if (attackSpecial) {
                    if (this.state != 4) {
                        setState(4, true);
                    }
                    return true;
                }
                if (attackMelee) {
                    setState(16, true);
                    return true;
                }
                if (attackSpecial2) {
                    setState(8, true);
                    return true;
                }
                if (attackRanged) {
                    setState(17, true);
                    return true;
                }
                break;
            case 10:
            case 11:
            case 34:
                takeHit(target, 99);
                if ((attackLeft || attackRight || attackSpecial || attackSpecial2) && target.flags[0] == this.flags[0]) {
                    setFacing(!this.flags[0]);
                }
                switch (this.state) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (!attackLeft && !attackRight && !attackSpecial && !attackMelee && !attackSpecial2 && target.state != 5) {
                            attackLeft = true;
                        }
                        break;
                    default:
                        break;
                }
                if (attackLeft) {
                    // Types 10, 11 and 34 pick from the table they are in. Below state 19 they use
                    // the first table's states; otherwise they use 26, 32, 23, 35, 27, 36 and 22
                    // in the same flag order.
                    if (this.state < 19) {
                        setState(7, true);
                        return true;
                    }
                    setState(26, true);
                    return true;
                }
                if (attackRight) {
                    if (this.state < 19) {
                        setState(13, true);
                        return true;
                    }
                    setState(32, true);
                    return true;
                }
                if (attackSpecial) {
                    if (this.state < 19) {
                        if (this.state != 4) {
                            setState(4, true);
                        }
                        return true;
                    }
                    if (this.state != 23) {
                        setState(23, true);
                    }
                    return true;
                }
                if (attackMelee) {
                    if (this.state < 19) {
                        setState(16, true);
                        return true;
                    }
                    setState(35, true);
                    return true;
                }
                if (attackSpecial2) {
                    if (this.state < 19) {
                        setState(8, true);
                        return true;
                    }
                    setState(27, true);
                    return true;
                }
                if (attackRanged) {
                    if (this.state < 19) {
                        setState(17, true);
                        return true;
                    }
                    setState(36, true);
                    return true;
                }
                if (this.state >= 19) {
                    setState(22, true);
                    return true;
                }
                break;
            case 22:
                takeHit(target, 99);
                if ((attackLeft || attackRight || attackSpecial || attackSpecial2) && target.flags[0] == this.flags[0]) {
                    setFacing(!this.flags[0]);
                }
                switch (this.state) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (!attackLeft && !attackRight && !attackSpecial && !attackMelee && !attackSpecial2 && target.state != 5) {
                            attackLeft = true;
                        }
                        break;
                    default:
                        break;
                }
                if (attackLeft) {
                    setState(7, true);
                    return true;
                }
                if (attackRight) {
                    setState(13, true);
                    return true;
                }
                if (attackSpecial) {
                    if (this.state != 4) {
                        setState(4, true);
                    }
                    return true;
                }
                if (attackMelee) {
                    setState(16, true);
                    return true;
                }
                if (attackSpecial2) {
                    setState(8, true);
                    return true;
                }
                if (attackRanged) {
                    setState(17, true);
                    return true;
                }
                // Type 22 staggers in state 3 when no flag is set.
                setState(3, true);
                return true;
            default:
                // Any other type returns true with no damage and no reaction, although the
                // cooldown, the hit count and attackHit have already been set.
                return true;
        }
        setState(3, true);
        return true;
    }

    /**
     * Apply damage from {@code attacker} to this actor and spawn the hit effect chosen by {@link #attackType}.
     *
     * @param attacker  the attacking entity
     * @param mode      0 when the hero is hit; any other value when an enemy is hit
     */
    private void takeHit(Actor attacker, int mode) {
        // Mode 0 reduces the hero's HP kept in GameData and mirrors it into health; any other mode
        // reduces this actor's own health by the hero's attack.
        switch (mode) {
            case 0: {
                // Hero damage is the hitting actor's damage minus defense plus a random spread.
                // Types 23 and 24 replace it with a share of max HP: with max HP 950, type 23
                // deals 950 / 100 * 10 = 90 and type 24 deals 95. A result of 0 or less becomes 1.
                int damage = GameData.getActorDamage(attacker) - GameData.getDefense(mode) + ImageRenderer.randomSpread(2);
                if (attacker.type == 23) {
                    damage = GameData.getMaxHp(0) / 100 * 10;
                } else if (attacker.type == 24) {
                    damage = GameData.getMaxHp(0) / 10;
                }
                if (damage <= 0) {
                    damage = 1;
                }
                GameData.damageHp(mode, damage);
                this.health = GameData.getCurrentHp(mode);
                this.damageDisplay.addDamageNumber(this.xFixed >> 8,
                        (this.yFixed >> 8) + this.bounds[1], damage, false);
                break;
            }
            default: {
                // The roll counts as critical when it exceeds GameData.getCriticalDamage(0), and a
                // negative roll is raised to 1. The number is shown at the top of the box, marked
                // if critical.
                int roll = GameData.getAttack(0) + ImageRenderer.randomSpread(5);
                boolean critical = roll > GameData.getCriticalDamage(0);
                int damage = roll < 0 ? 1 : roll;
                this.health -= damage;
                // A critical killing blow from a type-1 hitter in state 7 or lower sets
                // StoryScriptRunner.criticalKill, which type-2 state 6 consumes.
                if (this.health <= 0 && critical && attacker.type == 1 && attacker.state <= 7) {
                    StoryScriptRunner.criticalKill = true;
                }
                this.damageDisplay.addDamageNumber(this.xFixed >> 8,
                        (this.yFixed >> 8) + this.bounds[1], damage, critical);
                break;
            }
        }
        // A pending helper flash fires here, in addition to the flash at the end of the method.
        if (this.pendingFx) {
            GameScreen.dialog.startFlash();
            this.pendingFx = false;
        }
        // Effect code 1 spawns type 6 in state 0, and codes 2 to 6 spawn type 4 in states 0 to 4.
        // Each effect takes this actor's position and facing, in the first free slot from 4
        // onward; if no slot is free, nothing is spawned.
        switch (this.attackType) {
            case 1:
                findSpawnSlot(this.ownerSlot, 4, 6, 0);
                break;
            case 2:
                findSpawnSlot(this.ownerSlot, 4, 4, 0);
                break;
            case 3:
                findSpawnSlot(this.ownerSlot, 4, 4, 1);
                break;
            case 4:
                findSpawnSlot(this.ownerSlot, 4, 4, 2);
                break;
            case 5:
                findSpawnSlot(this.ownerSlot, 4, 4, 3);
                break;
            case 6:
                findSpawnSlot(this.ownerSlot, 4, 4, 4);
                break;
            default:
                break;
        }
        // Clearing the code means each hit spawns at most one effect.
        this.attackType = 0;
        GameScreen.dialog.startFlash();
    }

    /**
     * Each table row starts with a hero type followed by the states in which that hero cannot be
     * hit; for example, a type-1 hero in state 12 matches. found stays true once set, even though
     * the outer loop keeps scanning.
     */
    static boolean isSpecialState() {
        int i;
        int[][] specialHitStates;
        Actor hero = GameState.actors[0];
        boolean found = false;
        specialHitStates = new int[][]{new int[]{0, 17, 33}, new int[]{1, 10, 11, 12, 13, 14, 15, 16}, new int[]{2, 10, 11, 12, 13, 14, 15}, new int[]{3, 9, 10, 11, 12, 13}};
        for (int[] ss : specialHitStates) {
            for (i = 1; i < ss.length; i++) {
                if (hero.type == ss[0] && hero.state == ss[i]) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Tests the hero's hurtbox against this actor's reach box, the reverse of the test in
     * handleNearbyEnemy; the argument is not read. A protected hero state blocks the hit.
     */
    private boolean tryAttack(boolean unused) {
        Actor hero = GameState.actors[0];
        if (hero.overlaps(this) && !isSpecialState()) {
            hitHero();
            return true;
        }
        return false;
    }

    /**
     * Hit the hero with this actor and, depending on the types involved, knock the hero down.
     *
     * @return {@code true} if the hit was applied
     */
    final boolean hitHero() {
        // A protected state or a running hero cooldown blocks the hit. Otherwise damage is applied
        // and the hero's cooldown is set to 3, which update counts down before the next hit can
        // land.
        Actor hero = GameState.actors[0];
        if (isSpecialState()) {
            return false;
        }
        if (hero.cooldown > 0) {
            return false;
        }
        // Types 9, 10, 11, 14, 22, 23, 24 and 34 set action to 1, and type 13 does so only in
        // states 11, 19, 20 and 21. Hero types 1, 2, 3 and 12 reset it to 0. action 1 switches the
        // hero to type 0, state 10.
        int action = 0;
        hero.takeHit(this, 0);
        switch (this.type) {
            case 9:
                action = 1;
                break;
            case 10:
            case 11:
            case 22:
            case 23:
            case 24:
            case 34:
                action = 1;
                break;
            case 13:
                switch (this.state) {
                    case 11:
                        action = 1;
                        break;
                    case 19:
                        action = 1;
                        break;
                    case 20:
                        action = 1;
                        break;
                    case 21:
                        action = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                action = 1;
                break;
            default:
                break;
        }
        switch (hero.type) {
            case 1:
            case 2:
            case 3:
            case 12:
                action = 0;
                break;
            default:
                break;
        }
        if (hero.type != 12) {
            if (action == 1) {
                hero.setType(0, 10);
            } else if (action == 2) {
                hero.setType(0, 11);
            }
        }
        hero.cooldown = 3;
        return true;
    }

    /**
     * Push the hero sideways out of this actor when their boxes overlap vertically.
     * Moves at most 8 pixels per call.
     */
    private boolean pushAside() {
        // Heroes of types 0, 14 to 16, 18 to 20, 33 and 12 are never pushed. Otherwise the two
        // boxes must overlap vertically, which is checked in fixed point.
        Actor hero = GameState.actors[0];
        boolean heroExempt = false;
        int[] skippedTypes = {0, 20, 14, 15, 16, 18, 19, 33};
        for (int skippedType : skippedTypes) {
            if (hero.type == skippedType) {
                heroExempt = true;
                break;
            }
        }
        if (heroExempt) {
            return false;
        }
        if (this.yFixed + (this.bounds[1] << 8) > hero.yFixed + (hero.bounds[3] << 8)) {
            return false;
        }
        if (this.yFixed + (this.bounds[3] << 8) < hero.yFixed + (hero.bounds[1] << 8)) {
            return false;
        }
        if (hero.type == 12) {
            return false;
        }
        // With this actor to the right of the hero, the target puts the hero's right edge on this
        // actor's left edge. Subtraction binds tighter than the shift, so this is (bounds[0] -
        // hero right) << 8. Example: this actor at 200 px with bounds[0] of -10 and a hero right
        // of 10 gives 180 px.
        if (this.xFixed > hero.xFixed) {
            int desiredX = this.xFixed + (this.bounds[0] - hero.refreshBounds(false)[2] << 8);
            if (hero.xFixed > desiredX) {
                int loop = 0;
                while (loop < 1) {
                    if (hero != null && hero.flags[2] && hero.flags[3]) {
                        // The hero moves at most 2048 (8 pixels) plus its own dx per call, or
                        // straight to the target when closer. A hero at 190 px is 2560 from a 180
                        // px target, so xFixed drops by 2048 + dx. Wall and floor probes then keep
                        // the hero out of tiles. It moves only while flags[2] and flags[3] are
                        // set, but true is returned whenever the overlap was found.
                        if (hero.xFixed - desiredX > 2048) {
                            hero.xFixed -= 2048 + hero.dx;
                        } else {
                            hero.xFixed = desiredX;
                        }
                        hero.collideWall(-1, false);
                        hero.collideVertical(1, false);
                    }
                    loop++;
                }
                return true;
            }
        } else {
            // The mirror case puts the hero's left edge on this actor's right edge and pushes the
            // hero to the right.
            int desiredX = this.xFixed + (this.bounds[2] - hero.refreshBounds(false)[0] << 8);
            if (hero.xFixed < desiredX) {
                int loop = 0;
                while (loop < 1) {
                    if (hero != null && hero.flags[2] && hero.flags[3]) {
                        if (desiredX - hero.xFixed > 2048) {
                            hero.xFixed += 2048 - hero.dx;
                        } else {
                            hero.xFixed = desiredX;
                        }
                        hero.collideWall(1, false);
                        hero.collideVertical(1, false);
                    }
                    loop++;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if this actor's hurtbox overlaps {@code other}'s extents.
     */
    private boolean overlaps(Actor other) {
        return overlapsBox(other.xFixed, other.yFixed, other.getExtents(), 0);
    }

    /**
     * Check hurtbox overlap against a raw position and extents array.
     *
     * @param posX      fixed-point X of the remote entity
     * @param posY      fixed-point Y of the remote entity
     * @param ext       extents array {@code {left, top, right, bottom}} from {@link #getExtents()}
     * @param query     unused
     * @return {@code true} if the two boxes intersect
     */
    final boolean overlapsBox(int posX, int posY, int[] ext, int query) {
        // A box whose left equals its right, such as the all-zero box of an actor with no shape,
        // never overlaps anything.
        if (ext[0] == ext[2]) {
            return false;
        }
        int[] mine = refreshBounds(false);
        // Offsets are in whole pixels, floored by the shift, and edges that touch count as
        // overlapping: an actor 20 px to the right with an extents left of -10 starts at 10, which
        // meets a hurtbox right edge of 10.
        int ox = (posX - this.xFixed) >> 8;
        int oy = (posY - this.yFixed) >> 8;
        if (ox + ext[0] > mine[2] || oy + ext[1] > mine[3]) {
            return false;
        }
        if (ox + ext[2] < mine[0] || oy + ext[3] < mine[1]) {
            return false;
        }
        return true;
    }

    /**
     * Return {@code true} if this actor faces the hero and the hero is within
     * {@code atkRadX} pixels horizontally and 90 pixels vertically.
     *
     * @param player   the hero entity
     * @param atkRadX  horizontal reach
     * @param atkRadY  unused
     */
    private boolean canReachTarget(Actor player, int atkRadX, int atkRadY) {
        // Callers pass the distance to the screen edge ahead as atkRadX, so this checks whether
        // the hero is in front, nearer than that edge and within 90 pixels vertically. The third
        // argument is not read.
        if (isFacing(player) && isNearX(atkRadX, 0) && isNearY(90, 0)) {
            return true;
        }
        return false;
    }

    /**
     * Return {@code true} if this actor faces away from the hero while the hero is
     * within 60 pixels horizontally and {@code maxY * 3} pixels vertically.
     *
     * @param player  the hero entity
     * @param maxX    unused
     * @param maxY    vertical threshold, tripled
     */
    private boolean isHeroBehind(Actor player, int maxX, int maxY) {
        // Example: maxY 30 checks 90 pixels vertically, and maxY 60 checks 180.
        if (!isFacing(player) && isNearX(60, 0) && isNearY(maxY * 3, 0)) {
            return true;
        }
        return false;
    }

    /**
     * AI state machine for type-9 actors.
     */
    private void updateAi() {
        Actor hero = GameState.actors[0];
        int distToEdge = this.flags[0] ? (this.xFixed >> 8) - GameState.scrollX : (GameState.scrollX + 360) - (this.xFixed >> 8);
        // In scene 608, every tick tries to spawn a type-34 child in state 1 and zone 10 into the
        // two slots after this one. It goes at MapView's left or right scroll limit, chosen at
        // random, and at the slot's old height; if the range is full, nothing is spawned.
        if (GameState.currentScene == 608) {
            spawnAtPos(this.ownerSlot, this.ownerSlot + 1, this.ownerSlot + 1 + 2, 34, 1, this.flags[0],
                    ImageRenderer.randomInt(2) % 2 == 0 ? MapView.minScrollX : MapView.maxScrollX, -1, 10);
        }
        switch (this.state) {
            case 0:
                pushAside();
                // Unlike the type-10 table, the idle state here probes the floor strictly on every
                // tick, one pixel below the box.
                collideVertical(1, true);
                if (!handleNearbyEnemy()) {
                    if (this.animDone) {
                        if (isNearY(60, 0)) {
                            if (this.waitTimer > 0) {
                                if (timerExpired(1000)) {
                                    this.waitTimer = 0;
                                    return;
                                }
                                break;
                            }
                            // A hero within 64 pixels gets the melee attack in state 11, and one
                            // within 200 pixels gets the ranged state 19.
                            if (canAttackHero(64, 30)) {
                                setState(11, true);
                                return;
                            }
                            if (canAttackHero(200, 30)) {
                                setState(19, true);
                                return;
                            }
                            if (isNearX(200, 0) && isFacing(hero)) {
                                if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                    break;
                                }
                                setState(15, true);
                                this.dropTimer = 4;
                                return;
                            }
                            if (isHeroBehind(hero, 60, 60)) {
                                setFacing(!this.flags[0]);
                            }
                        }
                        resetIdle();
                        setState(1, true);
                    }
                    if (!isInGroundRange()) {
                        setState(6, true);
                        return;
                    }
                }
                break;
            case 1:
                pushAside();
                if (!handleNearbyEnemy()) {
                    // Losing ground while walking turns the boss around instead of making it fall.
                    if (!isInGroundRange()) {
                        setFacing(!this.flags[0]);
                        return;
                    }
                    if (isNearY(30, 0)) {
                        if (canAttackHero(200, 30)) {
                            setState(0, true);
                            return;
                        }
                        if (isNearX(200, 0) && isFacing(hero)) {
                            if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                break;
                            }
                            setState(15, true);
                            this.dropTimer = 4;
                            return;
                        }
                        if (canReachTarget(hero, distToEdge, 30)) {
                            break;
                        }
                        if (isHeroBehind(hero, 60, 30)) {
                            setState(0, true);
                            setFacing(!this.flags[0]);
                            return;
                        }
                    }
                    if (!tickIdle() && !isBlocked()) {
                        break;
                    }
                    setState(0, true);
                    setFacing(!this.flags[0]);
                    return;
                }
                break;
            case 2:
                pushAside();
                if (!handleNearbyEnemy()) {
                    if (!isInGroundRange()) {
                        // State 2 goes to state 15 instead of falling when ground is lost.
                        setState(15, true);
                        return;
                    }
                    if (this.animDone) {
                        setState(0, true);
                        return;
                    }
                }
                break;
            case 3:
                pushAside();
                // Once health is 0 or less, this state and the down states stop checking for hits,
                // so a defeated boss is not hit again on its way down.
                if (this.health > 0 && handleNearbyEnemy()) {
                    break;
                }
                if (!isInGroundRange()) {
                    setState(6, true);
                    return;
                }
                if (this.animDone) {
                    if (this.wantsKnockdown) {
                        setState(4, true);
                        this.wantsKnockdown = false;
                    } else if (this.wantsPause) {
                        setState(18, true);
                        this.wantsPause = false;
                    } else {
                        setState(0, true);
                    }
                }
                if (this.health <= 0) {
                    setState(4, true);
                    return;
                }
                break;
            case 4:
            case 17:
                if (this.health > 0 && handleNearbyEnemy()) {
                    break;
                }
                if (this.animDone) {
                    setState(6, true);
                    return;
                }
                break;
            case 5:
                if (!handleNearbyEnemy() && this.animDone) {
                    setState(4, true);
                    return;
                }
                break;
            case 6:
                if (this.health > 0 && handleNearbyEnemy() || !isInGroundRange()) {
                    break;
                }
                setState(9, true);
                return;
            case 7:
                if (!handleNearbyEnemy() && this.animDone) {
                    setState(4, true);
                    return;
                }
                break;
            case 8:
                if (isInGroundRange()) {
                    setState(9, true);
                    MenuWidget.shakeScreen(6, 8);
                    return;
                }
                break;
            case 9:
                if (isInGroundRange()) {
                    setState(10, true);
                    return;
                }
                break;
            case 10:
                if (this.animDone) {
                    setState(12, true);
                    if (this.health <= 0) {
                        setState(14, true);
                        return;
                    }
                }
                break;
            case 11:
                pushAside();
                tryAttack(false);
                if (!handleNearbyEnemy() && this.animDone) {
                    setState(15, true);
                    return;
                }
                break;
            case 12:
                if (this.animDone) {
                    // wantsPause chooses 18 or 0 and is then cleared, but the final setState
                    // leaves the boss in attack state 11.
                    if (this.wantsPause) {
                        setState(18, true);
                    } else {
                        setState(0, true);
                    }
                    this.wantsPause = false;
                    setState(11, true);
                    return;
                }
                break;
            case 13:
                if (!isPartlyOffScreen() && !touchesWall(this.dx < 0)) {
                    break;
                }
                setState(6, true);
                MenuWidget.shakeScreen(6, 8);
                return;
            case 14:
                if (this.animDone) {
                    // After its animation ends, the death state plays sound cue 3 on every tick
                    // until the boss is finished. That happens only when the boss's y equals the
                    // hero's exactly and the hero is in state 0, 25 or 29. The player then
                    // receives 1000 experience and 300 gold, and the slot is freed only when
                    // queueStory(3) does not accept, after story 12 has been queued.
                    GameScreen.playSoundCue(3);
                    if (isNearY(0, 0) && (hero.state == 0 || hero.state == 25 || hero.state == 29)) {
                        boolean finish = true;
                        MapView.resetBounds();
                        HeroActor.killCount++;
                        GameData.gainExp(0, 1000);
                        GameData.addGold(300);
                        if (StoryScriptRunner.queueStory(3, true)) {
                            finish = false;
                        }
                        if (finish) {
                            StoryScriptRunner.queueStory(12, true);
                            this.flags[3] = false;
                            return;
                        }
                    }
                }
                break;
            case 15:
                pushAside();
                if (!handleNearbyEnemy() && this.animDone) {
                    if (ImageRenderer.randomInt(2) == 0) {
                        setState(1, true);
                        this.waitTimer = 1;
                        return;
                    }
                    setState(2, true);
                    return;
                }
                break;
            case 16:
                if (this.health <= 0) {
                    setState(4, true);
                }
                pushAside();
                if (!handleNearbyEnemy()) {
                    if (!isInGroundRange()) {
                        setState(6, true);
                        return;
                    }
                    if (this.animDone) {
                        if (this.wantsPause) {
                            setState(18, true);
                        } else {
                            setState(0, true);
                        }
                        this.wantsPause = false;
                        return;
                    }
                }
                break;
            case 18:
                if (!handleNearbyEnemy() && this.pauseTimer-- <= 0) {
                    setState(0, true);
                    return;
                }
                break;
            case 19:
                pushAside();
                tryAttack(false);
                // A projectile is spawned on every tick spent in state 19, not only when the
                // animation ends, 8 pixels ahead (2048) and 3 pixels lower (768).
                GameScreen.addProjectile(this, 1, this.flags[0] ? this.xFixed - 2048 : this.xFixed + 2048, this.yFixed + 768, this.flags[0], 0);
                if (!handleNearbyEnemy() && this.animDone) {
                    setState(15, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * AI state machine for type-13 actors.
     */
    private void updateDefensive() {
        Actor hero = GameState.actors[0];
        int distToEdge = this.flags[0] ? (this.xFixed >> 8) - GameState.scrollX : (GameState.scrollX + 360) - (this.xFixed >> 8);
        switch (this.state) {
            case 0:
                this.pushAside();
                this.collideVertical(1, true);
                if (!this.handleNearbyEnemy() && this.animDone) {
                    if (this.isNearY(60, 0)) {
                        if (this.waitTimer > 0) {
                            if (this.timerExpired(1000)) {
                                this.waitTimer = 0;
                                return;
                            }
                            break;
                        }
                        // Type 13 has a 64-pixel melee into state 11 and an 80-pixel two-part
                        // attack through states 20 and 21 to 15.
                        if (this.canAttackHero(64, 30)) {
                            this.setState(11, true);
                            return;
                        }
                        if (this.canAttackHero(80, 30)) {
                            this.setState(20, true);
                            return;
                        }
                        if (this.isNearX(80, 0) && this.isFacing(hero)) {
                            if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                break;
                            }
                            this.setState(15, true);
                            this.dropTimer = 4;
                            return;
                        }
                        if (this.isHeroBehind(hero, 60, 60)) {
                            this.setFacing(!this.flags[0]);
                        }
                    }
                    this.resetIdle();
                    this.setState(1, true);
                    return;
                }
                break;
            case 1:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (this.isLedgeOnSide(this.flags[0])) {
                        this.setFacing(!this.flags[0]);
                        return;
                    }
                    // Losing ground while walking turns it around instead of making it fall.
                    if (!this.isInGroundRange()) {
                        this.setFacing(!this.flags[0]);
                        return;
                    }
                    if (this.isNearY(30, 0)) {
                        if (this.canAttackHero(80, 30)) {
                            this.setState(0, true);
                            return;
                        }
                        if (this.isNearX(80, 0) && this.isFacing(hero)) {
                            if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                break;
                            }
                            this.setState(15, true);
                            this.dropTimer = 4;
                            return;
                        }
                        if (this.canReachTarget(hero, distToEdge, 30)) {
                            break;
                        }
                        if (this.isHeroBehind(hero, 60, 30)) {
                            this.setState(0, true);
                            this.setFacing(!this.flags[0]);
                            return;
                        }
                    }
                    if (!this.tickIdle() && !this.isBlocked()) {
                        break;
                    }
                    this.setState(0, true);
                    this.setFacing(!this.flags[0]);
                    return;
                }
                break;
            case 2:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (!this.isInGroundRange()) {
                        this.setState(15, true);
                        return;
                    }
                    if (this.animDone) {
                        this.setState(0, true);
                        return;
                    }
                }
                break;
            case 3:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (!this.isInGroundRange()) {
                        this.setState(6, true);
                        return;
                    }
                    if (this.animDone) {
                        if (this.wantsKnockdown) {
                            this.setState(4, true);
                            this.wantsKnockdown = false;
                        } else if (this.wantsPause) {
                            this.setState(18, true);
                            this.wantsPause = false;
                        } else {
                            this.setState(19, true);
                        }
                    } else if (ImageRenderer.randomInt(20) == 0) {
                        this.setState(19, true);
                    }
                    if (this.health <= 0) {
                        this.setState(4, true);
                        return;
                    }
                }
                break;
            case 4:
            case 17:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(6, true);
                    return;
                }
                break;
            case 5:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(4, true);
                    return;
                }
                break;
            case 6:
                if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                    this.setState(9, true);
                    return;
                }
                break;
            case 7:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(4, true);
                    return;
                }
                break;
            case 8:
                if (this.isInGroundRange()) {
                    this.setState(9, true);
                    MenuWidget.shakeScreen(6, 8);
                    return;
                }
                break;
            case 9:
                if (this.isInGroundRange()) {
                    this.setState(10, true);
                    return;
                }
                break;
            case 10:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(12, true);
                    if (this.health <= 0) {
                        this.setState(14, true);
                        return;
                    }
                }
                break;
            case 11:
                this.pushAside();
                this.tryAttack(false);
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(20, true);
                    return;
                }
                break;
            case 12:
                if (this.animDone) {
                    if (this.wantsPause) {
                        this.setState(18, true);
                    } else {
                        this.setState(0, true);
                    }
                    this.wantsPause = false;
                    // As with type 9, the final call leaves the actor in state 11 whatever
                    // wantsPause chose.
                    this.setState(11, true);
                    return;
                }
                break;
            case 13:
                if (!this.isPartlyOffScreen() && !this.touchesWall(this.dx < 0)) {
                    break;
                }
                this.setState(6, true);
                MenuWidget.shakeScreen(6, 8);
                return;
            case 14:
                // In scene 401 a defeated actor does not die: when the animation ends it returns
                // to state 15 with 3000 health.
                if (GameState.currentScene == 401) {
                    if (this.animDone) {
                        this.setState(15, true);
                        this.health = 3000;
                        return;
                    }
                    break;
                }
                if (this.animDone) {
                    // In any other scene, the slot is freed unless queueStory(4) accepts, and the
                    // kill, 1200 experience and 500 gold are paid once the animation has ended.
                    if (!StoryScriptRunner.queueStory(4, true)) {
                        this.flags[3] = false;
                    }
                    HeroActor.killCount++;
                    GameData.gainExp(0, 1200);
                    GameData.addGold(500);
                    return;
                }
                break;
            case 15:
                this.pushAside();
                if (!this.handleNearbyEnemy() && this.animDone) {
                    if (ImageRenderer.randomInt(2) == 0) {
                        this.setState(1, true);
                        this.waitTimer = 1;
                        return;
                    }
                    this.setState(2, true);
                    return;
                }
                break;
            case 16:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (!this.isInGroundRange()) {
                        this.setState(6, true);
                        return;
                    }
                    if (this.animDone) {
                        // Recovery here is the reverse of the other tables: a queued pause goes to
                        // idle, and otherwise the actor goes to counterattack state 19.
                        if (this.wantsPause) {
                            this.setState(0, true);
                        } else {
                            this.setState(19, true);
                        }
                        this.wantsPause = false;
                    }
                    if (this.health <= 0) {
                        this.setState(4, true);
                        return;
                    }
                }
                break;
            case 18:
                if (!this.handleNearbyEnemy() && this.pauseTimer-- <= 0) {
                    this.setState(0, true);
                    return;
                }
                break;
            case 19:
                this.pushAside();
                this.tryAttack(false);
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(15, true);
                    return;
                }
                break;
            case 20:
                this.tryAttack(false);
                if (this.animDone) {
                    this.setState(21, true);
                    return;
                }
                break;
            case 21:
                this.tryAttack(false);
                if (this.animDone) {
                    this.setState(15, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * AI state machine for type-14 actors.
     */
    private void updateCaster() {
        Actor hero = GameState.actors[0];
        int distToEdge = this.flags[0] ? (this.xFixed >> 8) - GameState.scrollX : (GameState.scrollX + 360) - (this.xFixed >> 8);
        switch (this.state) {
            case 0:
                this.pushAside();
                this.collideVertical(1, true);
                if (!this.handleNearbyEnemy()) {
                    if (this.animDone) {
                        if (this.isNearY(60, 0)) {
                            if (this.waitTimer > 0) {
                                if (this.timerExpired(1000)) {
                                    this.waitTimer = 0;
                                    return;
                                }
                                break;
                            }
                            if (this.canAttackHero(64, 30)) {
                                this.setState(11, true);
                                return;
                            }
                            // A hero in range triggers a randomInt(100) draw. Below 20 gives melee
                            // followed by a shot (19, 20), below 40 a copy spawn (21), below 60 a
                            // three-shot volley (22 to 25) and below 80 the sequence 26 to 30. A
                            // draw of 80 or more does nothing this tick, and the check repeats
                            // next tick.
                            if (this.canAttackHero(200, 30)) {
                                int action = ImageRenderer.randomInt(100);
                                if (action < 20) {
                                    this.setState(19, true);
                                    return;
                                }
                                if (action < 40) {
                                    this.setState(21, true);
                                    return;
                                }
                                if (action < 60) {
                                    this.setState(22, true);
                                    return;
                                }
                                if (action < 80) {
                                    this.setState(26, true);
                                    return;
                                }
                                break;
                            }
                            if (this.isNearX(200, 0) && this.isFacing(hero)) {
                                if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                    break;
                                }
                                this.setState(15, true);
                                this.dropTimer = 4;
                                return;
                            }
                            if (this.isHeroBehind(hero, 60, 60)) {
                                this.setFacing(!this.flags[0]);
                            }
                        }
                        this.resetIdle();
                        this.setState(1, true);
                    }
                    if (!this.isInGroundRange()) {
                        this.setState(6, true);
                        return;
                    }
                }
                break;
            case 1:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (!this.isInGroundRange()) {
                        this.setFacing(!this.flags[0]);
                        return;
                    }
                    if (this.isNearY(30, 0)) {
                        if (this.canAttackHero(200, 30)) {
                            this.setState(0, true);
                            return;
                        }
                        if (this.isNearX(200, 0) && this.isFacing(hero)) {
                            if (this.floorTile != 4 && this.floorTile != 7 && this.floorTile != 8) {
                                break;
                            }
                            this.setState(15, true);
                            this.dropTimer = 4;
                            return;
                        }
                        if (this.canReachTarget(hero, distToEdge, 30)) {
                            break;
                        }
                        if (this.isHeroBehind(hero, 60, 30)) {
                            this.setState(0, true);
                            this.setFacing(!this.flags[0]);
                            return;
                        }
                    }
                    if (!this.tickIdle() && !this.isBlocked()) {
                        break;
                    }
                    this.setState(0, true);
                    this.setFacing(!this.flags[0]);
                    return;
                }
                break;
            case 2:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (!this.isInGroundRange()) {
                        this.setState(15, true);
                        return;
                    }
                    if (this.animDone) {
                        this.setState(0, true);
                        return;
                    }
                }
                break;
            case 3:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (!this.isInGroundRange()) {
                        this.setState(6, true);
                        return;
                    }
                    if (this.animDone) {
                        if (this.wantsKnockdown) {
                            this.setState(4, true);
                            this.wantsKnockdown = false;
                        } else if (this.wantsPause) {
                            this.setState(18, true);
                            this.wantsPause = false;
                        } else {
                            this.setState(0, true);
                        }
                    }
                    if (this.health <= 0) {
                        this.setState(4, true);
                        return;
                    }
                }
                break;
            case 4:
            case 17:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(6, true);
                    return;
                }
                break;
            case 5:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(4, true);
                    return;
                }
                break;
            case 6:
                if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                    this.setState(9, true);
                    return;
                }
                break;
            case 7:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(4, true);
                    return;
                }
                break;
            case 8:
                if (this.isInGroundRange()) {
                    this.setState(9, true);
                    MenuWidget.shakeScreen(6, 8);
                    return;
                }
                break;
            case 9:
                if (this.isInGroundRange()) {
                    this.setState(10, true);
                    return;
                }
                break;
            case 10:
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(12, true);
                    if (this.health <= 0) {
                        this.setState(14, true);
                        return;
                    }
                }
                break;
            case 11:
                this.pushAside();
                this.tryAttack(false);
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(15, true);
                    return;
                }
                break;
            case 12:
                if (this.animDone) {
                    if (this.wantsPause) {
                        this.setState(18, true);
                    } else {
                        this.setState(0, true);
                    }
                    this.wantsPause = false;
                    this.setState(11, true);
                    return;
                }
                break;
            case 13:
                if (!this.isPartlyOffScreen() && !this.touchesWall(this.dx < 0)) {
                    break;
                }
                this.setState(6, true);
                MenuWidget.shakeScreen(6, 8);
                return;
            case 14:
                if (this.animDone) {
                    GameScreen.playSoundCue(3);
                    // The caster finishes only at exactly the hero's y with the hero in state 0,
                    // 25 or 29. It pays 2000 experience and 1000 gold, and stays alive if
                    // queueStory(13) accepts.
                    if (this.isNearY(0, 0) && (hero.state == 0 || hero.state == 25 || hero.state == 29)) {
                        if (!StoryScriptRunner.queueStory(13, true)) {
                            this.flags[3] = false;
                        }
                        MapView.resetBounds();
                        HeroActor.killCount++;
                        GameData.gainExp(0, 2000);
                        GameData.addGold(1000);
                        return;
                    }
                }
                break;
            case 15:
                this.pushAside();
                if (!this.handleNearbyEnemy() && this.animDone) {
                    if (ImageRenderer.randomInt(2) == 0) {
                        this.setState(1, true);
                        this.waitTimer = 1;
                        return;
                    }
                    this.setState(2, true);
                    return;
                }
                break;
            case 16:
                this.pushAside();
                if (!this.handleNearbyEnemy()) {
                    if (!this.isInGroundRange()) {
                        this.setState(6, true);
                        return;
                    }
                    if (this.animDone) {
                        if (this.wantsPause) {
                            this.setState(18, true);
                        } else {
                            this.setState(0, true);
                        }
                        this.wantsPause = false;
                    }
                    if (this.health <= 0) {
                        this.setState(4, true);
                        return;
                    }
                }
                break;
            case 18:
                if (!this.handleNearbyEnemy() && this.pauseTimer-- <= 0) {
                    this.setState(0, true);
                    return;
                }
                break;
            case 19:
                this.pushAside();
                this.tryAttack(false);
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(20, true);
                    return;
                }
                break;
            case 20:
                if (this.animDone) {
                    this.setState(15, true);
                    // The shot is fired once, as the animation ends, 8 pixels ahead and 3 pixels
                    // lower.
                    GameScreen.addProjectile(this, 1, this.flags[0] ? this.xFixed - 2048 : this.xFixed + 2048, this.yFixed + 768, this.flags[0], 0);
                }
                break;
            case 21:
                this.tryAttack(false);
                if (!this.handleNearbyEnemy() && this.animDone) {
                    this.setState(15, true);
                    // Spawns a copy of its own type in state 33, 100 pixels ahead in the facing
                    // direction, in the first free slot from 4 onward.
                    this.spawnAt(this.ownerSlot, 4, this.type, 33, this.flags[0], 100, 0);
                    return;
                }
                break;
            case 22:
                if (this.animDone) {
                    this.setState(23, true);
                    return;
                }
                break;
            case 23:
                if (this.animDone) {
                    this.setState(24, true);
                    return;
                }
                break;
            case 24:
                this.tryAttack(false);
                if (this.animDone) {
                    // Each finished animation fires one shot, with 10 as the last argument, and
                    // restarts state 24. phase reaches 3 on the third shot, which ends the volley
                    // in state 25 and resets phase.
                    this.phase++;
                    GameScreen.addProjectile(this, 1, this.flags[0] ? this.xFixed - 2048 : this.xFixed + 2048, this.yFixed + 768, this.flags[0], 10);
                    this.setState(24, true);
                    if (this.phase > 2) {
                        this.setState(25, true);
                        this.phase = 0;
                        return;
                    }
                }
                break;
            case 25:
                if (!this.handleNearbyEnemy() && this.isInGroundRange()) {
                    this.setState(12, true);
                    return;
                }
                break;
            case 26:
                if (this.animDone) {
                    this.setState(27, true);
                    return;
                }
                break;
            case 27:
                if (this.animDone) {
                    this.setState(28, true);
                    return;
                }
                break;
            case 28:
                if (this.animDone) {
                    this.setState(29, true);
                    return;
                }
                break;
            case 29:
                this.tryAttack(false);
                // State 29 keeps hurting an overlapping hero until the caster touches ground.
                if (this.isInGroundRange()) {
                    this.setState(30, true);
                    return;
                }
                break;
            case 30:
                if (this.animDone) {
                    this.setState(15, true);
                    return;
                }
                break;
            case 31:
                if (this.animDone) {
                    this.setState(0, true);
                    return;
                }
                break;
            case 32:
                if (this.animDone) {
                    this.setState(31, true);
                    return;
                }
                break;
            case 33:
                // The copy spawned by state 21 damages an overlapping hero on every tick and frees
                // its slot when its animation ends. The follow step runs only if followSlot was
                // set, and spawnAt does not set it.
                this.tryAttack(false);
                if (this.animDone) {
                    if (this.followSlot != -1) {
                        Actor followed = GameState.actors[this.followSlot];
                        if (followed != null) {
                            this.xFixed = followed.xFixed;
                            this.yFixed = followed.yFixed;
                        }
                    }
                    if (this.animDone) {
                        this.flags[3] = false;
                        this.followSlot = -1;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Count down {@link #stateChangesLeft} on each type or state change; once it is zero during a
     * cutscene, mark the linked layout entry as done and release this actor from the script.
     */
    public final void tickTimers() {
        // Counts a change of type or state once per call, however many changes happened since the
        // last call.
        if (this.lastType != this.type || this.lastState != this.state) {
            this.lastType = this.type;
            this.lastState    = this.state;
            if (this.stateChangesLeft > 0) {
                this.stateChangesLeft--;
            }
        }
        // Release requires a countdown of 0, a running story, a cutscene role and a linked entry
        // above 0. It writes 99 into entry 7, sets ready, and drops both script links and the
        // cutscene role, so from the next tick the actor is paused like the others.
        if (this.stateChangesLeft == 0 && isPaused() && this.actsInCutscene && this.linkedSlot > 0) {
            this.ready = true;
            GameState.storyScript[this.linkedSlot][7] = 99;
            this.scriptSlot = -1;
            this.linkedSlot = -1;
            this.actsInCutscene = false;
        }
    }
}
