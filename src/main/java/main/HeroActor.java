/*
 * Runs the player character's logic for each frame. load reads an eleven-value spawn record into
 * position, facing and state. update then works in a fixed order: counters, physics through
 * moveStep, waits for story-script rows, low-HP and kill-count story triggers, touch interactions
 * with other actors, and finally a state machine keyed on type and state. Type 0 holds movement,
 * jump, fall, damage, crouch and weapon-switch states, types 1, 2 and 3 hold the combo of weapon
 * index 0, 1 and 2, and type 12 holds mounted firing. The small try* helpers read input and return
 * true once they change state, so callers skip the rest of that frame's branch. State is shared
 * through static GameState, GameData, GameScreen and MapRenderer fields, including the actors
 * array, whose slot 0 the touch test treats as the hero.
 */
package main;

import unnamed.MapRenderer;
import unnamed.ImageLoader;

/**
 * The player-controlled hero actor.
 */
public final class HeroActor extends Actor {

    /**
     * Static, so every instance shares it. This class only reads it: once it reaches 5 or more,
     * update queues story 10 on every frame.
     */
    static byte killCount = 0;
    /**
     * Starts true, so on the first frame in state 15 the hero only flips it, and the HP check runs
     * on the second frame.
     */
    private boolean blinkPhase = true;   // alternates every frame while the death blink runs
    /**
     * Counts frames spent in weapon-3 state 11. The wait ends when it passes 30, which is the 31st
     * frame, and it is then reset to 0.
     */
    private int waitFrames = 0;
    /**
     * Number of actors spawned so far in weapon-3 state 13, from 0 up to 6. It is reset to 0 once
     * the formation indices have been assigned.
     */
    private byte spawnCount = 0;
    /**
     * Both tap times start at 0, so the first down tap is measured against time 0 and does not
     * count as a double tap.
     */
    private long prevTapMillis = 0;    // double-tap detection
    private long lastTapMillis = 0;

    // ================================================================
    //  LOAD
    // ================================================================

    /**
     * Initializes the hero from its spawn record.
     *
     * @param args   spawn config array from stage data
     * @param offset index of the first value to read
     * @param slot   the actor's slot, stored in ownerSlot
     */
    final void load(short[] args, int offset, int slot) {
        // Each load gives the hero its own freshly cleared SpriteSheet as damageDisplay before any
        // record values are read.
        SpriteSheet sheet = new SpriteSheet();
        damageDisplay = sheet;
        sheet.clearDamageNumbers();
        ownerSlot = slot;
        // Record values are taken in this fixed order from offset: type, state, flag bits,
        // attackLevel, variant, two lastPos values, x, y, one skipped value, then zone. That is
        // eleven entries, so args must hold at least offset + 11 values.
        type = args[offset++];
        // type doubles as an index into GameState.spriteSheets, so it must be in range for that
        // array.
        info = GameState.spriteSheets[type];
        state = args[offset++];

        // Parse bit-packed flags
        short flagBits = args[offset++];
        // Example: flagBits 9 (binary 1001) sets flags[0] and flags[3] and clears the other two.
        // flags[3] must be set or update returns false at once. flags[0] true means facing left,
        // which is how turn, applyInputVelocity and tryLedgeGrab read it.
        flags[0] = (flagBits & 0x1) != 0;
        flags[1] = (flagBits & 0x2) != 0;
        flags[2] = (flagBits & 0x4) != 0;
        flags[3] = (flagBits & 0x8) != 0;

        // Camera lead based on starting facing direction
        cameraLeadX = flags[0] ? -cameraLead : cameraLead;

        attackLevel = args[offset++];
        variant = args[offset++];
        lastPos[0] = args[offset++];
        lastPos[1] = args[offset++];
        // The record stores x and y as whole units. Shifting left by 8 gives them 8 fractional
        // bits, so 100 becomes 25600, and every position comparison in this class works on that
        // scale.
        xFixed = args[offset++] << 8;
        yFixed = args[offset++] << 8;
        offset++;   // skip unused field
        zone = args[offset];

        // The stored state is applied first. A state of 0 is then replaced by the current weapon's
        // idle state, which enterIdle picks as 25, 0 or 29 for weapons 0, 1 and 2.
        setState(state, true);
        if (state == 0) {
            enterIdle();
        }
        // Copied only after the state has been applied, from bounds[1], the top offset used
        // throughout the collision code.
        cameraOffsetY = this.bounds[1];
        // -1 means no story-script row is waiting on the hero. Row handling in update only runs
        // when this is 0 or more.
        scriptSlot = -1;
    }

    // ================================================================
    //  UPDATE — hero state machine + player control
    // ================================================================

    /**
     * Hero update — the player state machine and actor collision.
     *
     * @return false if the hero did not update this frame
     */
    final boolean update() {
        // These three early exits return false before any counter, physics or input work. An
        // inactive hero, one with no shape, or an open text box freezes the hero completely for
        // that frame.
        if (!flags[3])
            return false;

        if (shapeIndex == -1)
            return false;

        if (GameState.textBoxOpen)
            return false;

        // Decrement timers
        if (cooldown > 0)
            cooldown--;
        // Both counters stop at zero. weaponSwitchTimer is reloaded from weaponSwitchDelay when a
        // weapon switch finishes in state 33.
        if (GameData.weaponSwitchTimer > 0)
            GameData.weaponSwitchTimer--;

        // Run physics
        moveStep(false);
        // Velocity changes only after moveStep, so a new ddx or ddy first shows in position on the
        // next frame's move.
        dx += ddx;
        dy += ddy;

        // A level script has taken control of the hero
        if (isPaused()) {
            // While paused with no script row, the hero skips everything below unless
            // actsInCutscene lets normal control run alongside the script.
            if (scriptSlot < 0) {
                if (!actsInCutscene)
                    return true;
            } else {
                // Column 0 of the row picks what the hero waits for: 6 waits for the animation, 7
                // and 8 for reaching targetX or targetY, and 33 steps through a command list. Each
                // wait ends by writing 99 into column 7 and setting scriptSlot to -1, so the row
                // is not handled again.
                if (GameState.storyScript[scriptSlot][0] == 6) {
                    if (animDone) {
                        // When the animation finishes, state 18 hands over to 17 and state 20
                        // returns to the weapon's idle state. Any other state is left as it is.
                        if (state == 18)
                            setState(17, true);
                        else if (state == 20)
                            enterIdle();

                        GameState.storyScript[scriptSlot][7] = 99;
                        scriptSlot = -1;
                    }
                } else if (GameState.storyScript[scriptSlot][0] == 7) {
                    // wait until the hero reaches the target x
                    if (xFixed >= (this.targetX << 8) - Math.abs(dx) && xFixed <= (this.targetX << 8) + Math.abs(dx)) {
                        // Arrival counts when xFixed lies within targetX±|dx| in fixed units, so a
                        // full frame of movement cannot step past the target. Example: targetX 100
                        // and dx 1536 accept xFixed from 24064 to 27136. States 4 to 7 then drop
                        // by four, to 0 to 3.
                        if (state >= 4 && state <= 7) {
                            setState(state - 4, true);
                        }
                        GameState.storyScript[scriptSlot][7] = 99;
                        scriptSlot = -1;
                    }
                } else if (GameState.storyScript[scriptSlot][0] == 8) {
                    // wait until the hero reaches the target y
                    if (yFixed >= (targetY << 8) - Math.abs(dy) && yFixed <= (targetY << 8) + Math.abs(dy)) {
                        // Same arrival window as the x wait, using targetY and |dy|. States 4 to 7
                        // again drop by four.
                        if (state >= 4 && state <= 7) {
                            setState(state - 4, true);
                        }
                        GameState.storyScript[scriptSlot][7] = 99;
                        scriptSlot = -1;
                    }
                } else if (GameState.storyScript[scriptSlot][0] == 33) {
                    if (animDone) {
                        short actorId;
                        // Column 1 encodes the target actor. Example: 30 gives actor 3, while 31
                        // gives 3 + baseOffset + poolSlotCount, because integer division drops the
                        // remainder.
                        if (GameState.storyScript[scriptSlot][1] % 10 == 0) {
                            actorId = (short) (GameState.storyScript[scriptSlot][1] / 10);
                        } else {
                            actorId = (short) (GameState.storyScript[scriptSlot][1] / 10
                                    + StoryScriptRunner.baseOffset + StoryScriptRunner.poolSlotCount);
                        }
                        // Runs the command at commandIndex from the list that column 3 selects,
                        // passing column 4 and this row's slot along.
                        StoryScriptRunner.runCommand(actorId,
                                StoryScriptRunner.createEmptyRow()[GameState.storyScript[scriptSlot][3]][StoryScriptRunner.commandIndex],
                                true, GameState.storyScript[scriptSlot][4], scriptSlot);
                        // commandIndex is a shared static that advances one command per finished
                        // animation. Example: a list of length 3 runs entries 0, 1 and 2 over
                        // three animations, then resets to 0 and closes the row.
                        if (++StoryScriptRunner.commandIndex >= StoryScriptRunner.createEmptyRow()[GameState.storyScript[scriptSlot][3]].length) {
                            StoryScriptRunner.commandIndex = 0;
                            GameState.storyScript[scriptSlot][7] = 99;
                            scriptSlot = -1;
                        }
                    }
                }

                // Even after handling a row, the rest of update runs only when actsInCutscene is
                // set.
                if (!actsInCutscene)
                    return true;
            }
        }

        tickTimers();   // 计时器更新

        // Integer division decides the threshold. With max HP 90, HP 29 queues story 7 and HP 30
        // does not. HP 0 is excluded, and the queue call repeats every frame while the condition
        // holds.
        if (GameData.getCurrentHp(0) < (GameData.getMaxHp(0) / 3) && GameData.getCurrentHp(0) > 0) {
            StoryScriptRunner.queueStory(7, true);
        }
        if (killCount >= 5) {
            StoryScriptRunner.queueStory(10, true);
        }

        // Actor collision detection — check the actors the hero touches
        boolean handled = false;
        // Scanning starts at 1 so slot 0, the hero itself, is never tested. The label lets each
        // switch case below stop the whole scan.
        actorLoop:
        for (int k = 1; k < GameState.actorCount; k++) {
            Actor other;
            if ((other = GameState.actors[k]) != null) {
                // does the hero overlap this actor?
                boolean touching = false;
                // Only actors with flags[3] set can be touching. Inactive ones fall through to the
                // prompt-clearing branch.
                if (other.flags[3]) {
                    Actor hero = GameState.actors[0];
                    // Vertical overlap test: the other actor's top (bounds[1]) must be at or above
                    // the hero's bottom (bounds[3]), and its bottom at or below the hero's top.
                    // Bounds are whole-unit offsets shifted into fixed point.
                    if (other.yFixed + (other.bounds[1] << 8) <= hero.yFixed + (hero.bounds[3] << 8)
                            && other.yFixed + (other.bounds[3] << 8) >= hero.yFixed + (hero.bounds[1] << 8)) {
                        // `a - b << 8` parses as (a - b) << 8. Example: other at x 200 with
                        // bounds[0] -8 and hero bounds[2] 8 gives a threshold of (200 - 16) << 8,
                        // so the hero touches once its x reaches 184. The else branch mirrors this
                        // for an actor on the left.
                        if (other.xFixed > hero.xFixed) {
                            touching = hero.xFixed >= other.xFixed + (other.bounds[0] - hero.refreshBounds(false)[2] << 8);
                        } else {
                            touching = hero.xFixed <= other.xFixed + (other.bounds[2] - hero.refreshBounds(false)[0] << 8);
                        }
                    }
                }

                // When Actor.isSpecialState() is true, a touching actor is treated like a
                // non-touching one and the prompts are cleared.
                if (touching && !Actor.isSpecialState()) {
                    // The first touching actor of type 12, 17, 18, 19, 23 or 24 ends the scan.
                    // Actors of other types keep it going.
                    switch (other.type) {
                        case 12:
                            switch (other.state) {
                                case 0:
                                case 1:
                                    // Every frame of touching shows prompt 5. Only the first touch
                                    // marks the actor active and clamps the map view to
                                    // arenaHalfWidth either side of the hero's x.
                                    GameScreen.setKeyPrompts(5, -1);
                                    if (!other.active) {
                                        other.active = true;
                                        MapView.setBounds((xFixed >> 8) - arenaHalfWidth, (xFixed >> 8) + arenaHalfWidth);
                                    }
                                    if (GameScreen.isFirePressed(true)) {
                                        // The mounted state is 3 when facing left and 2 when
                                        // facing right. Facing is read before setFacing(false)
                                        // resets it, so the camera lead keeps the sign of the
                                        // original facing. The hero snaps to the mount, and
                                        // mountSlot records which actor type-12 code drives.
                                        this.setType(12, (this.flags[0] ? 3 : 2));
                                        boolean facingLeft = this.flags[0];
                                        setFacing(false);
                                        if (facingLeft) {
                                            cameraLeadX = -Math.abs(cameraLeadX);
                                        } else {
                                            cameraLeadX = Math.abs(cameraLeadX);
                                        }
                                        xFixed = other.xFixed;
                                        yFixed = other.yFixed;
                                        other.setState(8, true);
                                        GameData.mountSlot = other.ownerSlot;
                                        GameScreen.setKeyPrompts(-1, -1);
                                        handled = true;
                                        break actorLoop;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Type-12 actors in any other state, or an unpressed fire key, stop
                            // the scan without setting handled, so the state machine still runs.
                            break actorLoop;

                        case 17:
                            // Types 17, 18 and 19 open screen 14 with GameScreen.state 2, 5 or 4.
                            // Each builds its list before switching screens.
                            GameScreen.setKeyPrompts(5, -1);
                            if (GameScreen.isFirePressed(true)) {
                                GameScreen.buildBuyList();
                                GameState.screenState = 14;
                                GameScreen.state = 2;
                                handled = true;
                            }
                            break actorLoop;

                        case 18:
                            GameScreen.setKeyPrompts(5, -1);
                            if (GameScreen.isFirePressed(true)) {
                                GameScreen.buildEquipmentList();
                                GameState.screenState = 14;
                                GameScreen.state = 5;
                                handled = true;
                            }
                            break actorLoop;

                        case 19:
                            GameScreen.setKeyPrompts(5, -1);
                            if (GameScreen.isFirePressed(true)) {
                                GameScreen.buildMaterialList();
                                GameState.screenState = 14;
                                GameScreen.state = 4;
                                handled = true;
                            }
                            break actorLoop;

                        // The first touch moves the actor to state 1 and queues story 14. The
                        // prompt asks for the key pointing away from the current facing, and
                        // pressing it enters type 0 state 18. Each break there leaves only the
                        // inner switch, and handled stays true for every state, so the hero's own
                        // state machine never runs while touching this actor.
                        case 23:
                            switch (other.state) {
                                case 0:
                                    other.setState(1, true);
                                    StoryScriptRunner.queueStory(14, true);
                                    if (flags[0]) {
                                        GameScreen.setKeyPrompts(4, -1);
                                        if (GameScreen.isRightPressed(true)) {
                                            this.setType(0, 18);
                                            break;
                                        }
                                    } else {
                                        GameScreen.setKeyPrompts(2, -1);
                                        if (GameScreen.isLeftPressed(true)) {
                                            this.setType(0, 18);
                                            break;
                                        }
                                    }
                                    // Only the first touch without the key press resets the hero
                                    // to the weapon's idle state. Later frames in state 1 leave
                                    // the hero's state alone.
                                    enterIdle();
                                    break;
                                case 1:
                                    if (flags[0]) {
                                        GameScreen.setKeyPrompts(4, -1);
                                        if (GameScreen.isRightPressed(true)) {
                                            this.setType(0, 18);
                                            break;
                                        }
                                    } else {
                                        GameScreen.setKeyPrompts(2, -1);
                                        if (GameScreen.isLeftPressed(true)) {
                                            this.setType(0, 18);
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            handled = true;
                            break actorLoop;

                        // Pressing down enters state 20 with pauseTimer reset. When the actor is
                        // in state 3 or 4, handled stays false so normal control resumes, and
                        // every other state blocks it.
                        case 24:
                            switch (other.state) {
                                case 0:
                                    other.setState(1, true);
                                    StoryScriptRunner.queueStory(15, true);
                                    GameScreen.setKeyPrompts(3, -1);
                                    if (GameScreen.isDownPressed(true)) {
                                        pauseTimer = 0;
                                        setType(0, 20);
                                        handled = true;
                                        break;
                                    }
                                    enterIdle();
                                    handled = true;
                                    break;
                                case 1:
                                    GameScreen.setKeyPrompts(3, -1);
                                    if (GameScreen.isDownPressed(true)) {
                                        pauseTimer = 0;
                                        setType(0, 20);
                                    }
                                    handled = true;
                                    break;
                                case 3:
                                case 4:
                                    handled = false;
                                    break;
                                default:
                                    handled = true;
                                    break;
                            }
                            break actorLoop;

                        default:
                            break;
                    }
                } else {
                    // Runs for each actor not touched in the scan, so the prompts stay visible
                    // only when a touched actor's case has ended the scan.
                    GameScreen.setKeyPrompts(-1, -1);
                }
            }
        }

        // Returning here skips the state machine, the final HP check and the reset of
        // GameScreen.busy for this frame.
        if (handled) {
            return false;
        }

        // Labelled so nested cases can leave the whole switch at once. That also skips the
        // attached-actor sync at the end of case 0.
        typeSwitch:
        switch (type) {
            case 0: {
                switch (state) {
                    // These are the three idle states that enterIdle picks. After
                    // timerExpired(5000), the hero plays the weapon's idle animation (27, 23 or
                    // 31), and those states return to idle on their own (27 passes through 28
                    // first).
                    case 0:
                    case 25:
                    case 29: {
                        if (this.timerExpired(5000)) {
                            grounded = false;
                            this.timerExpired(0);
                            switch (GameData.getWeapon(0)) {
                                case 0:
                                    setType(0, 27);
                                    break;
                                case 1:
                                    setType(0, 23);
                                    break;
                                case 2:
                                    setType(0, 31);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        // tryKey7Move takes priority. Otherwise ground input is handled, and if no
                        // floor is found the hero starts falling in state 4 with grounded set.
                        if (!tryKey7Move()) {
                            handleGroundInput();
                            collideVertical(1, false);
                            if (!isInGroundRange()) {
                                setState(4, true);
                                grounded = true;
                            }
                            trySwitchWeapon();
                        }
                        break;
                    }
                    // The walking states from enterWalk for weapons 0, 1 and 2. A ledge grab or
                    // key-7 move checked first replaces the whole walk step.
                    case 1:
                    case 26:
                    case 30: {
                        isAgainstWall();
                        if (!tryLedgeGrab(19) && !tryKey7Move()) {
                            if (!isInGroundRange()) {
                                setState(4, true);
                                break;
                            }
                            if (!tryJump(2) && !trySpecialAttack()) {
                                boolean isPressed = false; // 是否按下攻击键
                                // A walking attack enters each weapon's combo at a later stage
                                // than a standing one: (1,5), (2,7) or (3,2).
                                if (GameScreen.isFirePressed(true)) {
                                    switch (GameData.getWeapon(0)) {
                                        case 0:
                                            setType(1, 5);
                                            fireQueued = false;
                                            break;
                                        case 1:
                                            setType(2, 7);
                                            fireQueued = false;
                                            break;
                                        case 2:
                                            setType(3, 2);
                                            fireQueued = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    isPressed = true;
                                }
                                if (!isPressed) {
                                    // Priority order: down crouches (20). Then, if the facing key
                                    // is released while its key-up flag is set, the hero goes
                                    // idle. Then a speed of at least 4096, which is 16 whole units
                                    // per frame, switches to type 3 state 3.
                                    if (GameScreen.isDownPressed(false)) {
                                        setState(20, true);
                                    } else if (flags[0] && !GameScreen.isLeftPressed(false) && MainCanvas.leftKeyUp) {
                                        enterIdle();
                                    } else if (!flags[0] && !GameScreen.isRightPressed(false) && MainCanvas.rightKeyUp) {
                                        enterIdle();
                                    } else if (Math.abs(dx) >= 4096) {
                                        setType(3, 3);
                                    }
                                }
                            }
                            trySwitchWeapon();
                        }
                        break;
                    }
                    // Jump states run 2→3→4→5 and 6→7→8. Each first tries a wall jump, a ledge
                    // grab and an air attack, and the && chain stops at the first one that acts.
                    case 2: {
                        if (!tryWallJump(22) && !tryLedgeGrab(19) && !tryAirAttack()) {
                            if (animDone) {
                                setState(state + 1, true);
                            }
                            // When no jump key is pressed, tryJump(6) zeroes dx if grounded and
                            // then steers through applyInputVelocity. An up press instead starts a
                            // new jump into state 6.
                            tryJump(6);
                        }
                        break;
                    }
                    case 3: {
                        if (!tryWallJump(22) && !tryLedgeGrab(19) && !tryJump(6) && !tryAirAttack()) {
                            if (animDone) {
                                setState(state + 1, true);
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (!tryWallJump(22) && !tryLedgeGrab(19) && !tryAirAttack()) {
                            if (animDone) {
                                setState(5, true);
                            }
                            tryJump(6);
                        }
                        break;
                    }
                    case 5: {
                        // After a drop-through, dropTimer holds state 5 idle for 3 or 4 frames, so
                        // landing, wall-jump, ledge and attack checks all wait until it reaches 0.
                        if (dropTimer > 0) {
                            dropTimer--;
                            break;
                        }
                        if (!tryWallJump(22) && !tryLedgeGrab(19) && !tryAirAttack()
                                && !tryJump(6) && isInGroundRange()) {
                            timerExpired(0);
                            setState(35, true);
                        }
                        break;
                    }
                    case 6:
                    case 7: {
                        if (!tryWallJump(22) && !tryLedgeGrab(19) && !tryAirAttack()) {
                            if (animDone) {
                                setState(state + 1, true);
                            }
                            applyInputVelocity();
                        }
                        break;
                    }
                    case 8: {
                        if (!tryWallJump(22) && !tryLedgeGrab(19) && !tryAirAttack()) {
                            applyInputVelocity();
                            if (isInGroundRange()) {
                                setState(9, true);
                            }
                        }
                        break;
                    }
                    // On landing, down crouches at once. When the animation ends, the hero goes
                    // idle if neither direction key is held (per their key-up flags), otherwise it
                    // walks. The walking branch uses break typeSwitch, which skips the
                    // attached-actor sync for that frame.
                    case 9:
                    case 35: {
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setState(20, true);
                                pauseTimer = 0;
                            } else if (animDone) {
                                grounded = false;
                                timerExpired(0);
                                if (!GameScreen.isLeftPressed(false) && (MainCanvas.leftKeyUp || state == 1)) {
                                    if (!GameScreen.isRightPressed(false) && (MainCanvas.rightKeyUp || state == 1)) {
                                        enterIdle();
                                        break;
                                    }
                                    enterWalk();
                                    lastSpeed = 0;
                                    break typeSwitch;
                                }
                                enterWalk();
                                lastSpeed = 0;
                                break typeSwitch;
                            }
                        }
                        break;
                    }
                    // If HP is 0 or less when this animation ends, the game-over screen is shown
                    // right after the return to idle.
                    case 10: {
                        if (animDone) {
                            enterIdle();
                            if (GameData.getCurrentHp(0) <= 0) {
                                GameScreen.showGameOver();
                            }
                        }
                        break;
                    }
                    // States 11 and 12 both lead to 13: 11 when its animation ends, 12 when a wall
                    // is touched in the direction of travel (left when dx is negative), with a
                    // screen shake. 13 waits for ground, then 14 plays and leads into 15.
                    case 11: {
                        if (animDone) {
                            setState(13, true);
                        }
                        break;
                    }
                    case 12: {
                        if (touchesWall(dx < 0)) {
                            setState(13, true);
                            MenuWidget.shakeScreen(6, 8);
                        }
                        break;
                    }
                    case 13: {
                        if (isInGroundRange()) {
                            setState(14, true);
                        }
                        break;
                    }
                    case 14: {
                        if (animDone) {
                            setState(15, true);
                        }
                        break;
                    }
                    // On acting frames, HP above 0 moves on to state 16 and back to idle.
                    // Otherwise tryRevive is tried, and game over is shown only if it fails.
                    case 15: {
                        // death blink: act only on every other frame
                        if (blinkPhase) {
                            blinkPhase = false;
                            break typeSwitch;
                        }
                        blinkPhase = true;
                        if (GameData.getCurrentHp(0) > 0) {
                            setState(16, true);
                            break;
                        }
                        if (!GameData.tryRevive()) {
                            GameScreen.showGameOver();
                        }
                        break;
                    }
                    case 16: {
                        if (animDone) {
                            enterIdle();
                        }
                        break;
                    }
                    // Down from state 17 crouches. Otherwise the hero returns to idle when the
                    // animation ends.
                    case 17: {
                        if (!tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setState(20, true);
                                break typeSwitch;
                            }
                            if (animDone) {
                                enterIdle();
                            }
                        }
                        break;
                    }
                    // State 18 is entered by tryKey7Move or a script. When it ends, the hero goes
                    // to 17 on ground, or falls in state 4 with grounded set.
                    case 18: {
                        if (animDone) {
                            if (isInGroundRange()) {
                                setState(17, true);
                                break;
                            }
                            setState(4, true);
                            grounded = true;
                        }
                        break;
                    }
                    // The ledge hang (19, set by tryLedgeGrab) leads to 21, which can wall jump or
                    // else drops into falling state 8.
                    case 19: {
                        if (animDone) {
                            setState(21, true);
                        }
                        break;
                    }
                    case 20: {
                        if (!tryKey7Move()) {
                            if (!isInGroundRange()) {
                                setState(4, true);
                                grounded = true;
                                break;
                            }
                            // Drop-through only works on floor tiles 4, 7 and 8 with a double tap
                            // of down. Tiles 7 and 8 hold state 5 for 4 frames, tile 4 for 3.
                            if (floorTile == 4 || floorTile == 7 || floorTile == 8) {
                                if (GameScreen.isDownPressed(true) && isDoubleTap()) {
                                    dropTimer = 3;
                                    if (floorTile == 7 || floorTile == 8) {
                                        dropTimer = 4;
                                    }
                                    setState(4, true);
                                    grounded = true;
                                    break typeSwitch;
                                }
                            }
                            if (animDone) {
                                enterIdle();
                            }
                        }
                        break;
                    }
                    case 21: {
                        if (!tryWallJump(22) && animDone) {
                            setState(8, true);
                        }
                        break;
                    }
                    // When the wall-jump animation ends, the hero turns to the opposite facing and
                    // continues in rising state 3.
                    case 22: {
                        if (animDone) {
                            turn(!flags[0]);
                            setState(3, true);
                        }
                        break;
                    }
                    // The weapon idle animations keep ground input live, so the hero can walk,
                    // jump or attack out of them.
                    case 23:
                    case 28:
                    case 32: {
                        if (!tryKey7Move()) {
                            if (animDone) {
                                enterIdle();
                                break;
                            }
                            if (!isInGroundRange()) {
                                setState(4, true);
                                grounded = true;
                            }
                            handleGroundInput();
                            trySwitchWeapon();
                        }
                        break;
                    }
                    // State 27 ends with a screen shake and passes through 28. State 31 passes
                    // through 32 without one.
                    case 27: {
                        if (!tryKey7Move()) {
                            handleGroundInput();
                            if (!isInGroundRange()) {
                                setState(4, true);
                                grounded = true;
                            }
                            if (animDone) {
                                MenuWidget.shakeScreen(4, 2);
                                setState(28, true);
                            }
                        }
                        break;
                    }
                    case 31: {
                        if (!tryKey7Move()) {
                            handleGroundInput();
                            if (!isInGroundRange()) {
                                setState(4, true);
                                grounded = true;
                            }
                            if (animDone) {
                                setState(32, true);
                            }
                        }
                        break;
                    }
                    case 33: {
                        // weapon switch finished: swap the loaded hero images
                        if (animDone) {
                            // Weapon w draws from actorImages[w + 1], plus slot 8 for weapon 0 and
                            // slot 7 for weapon 2. The other weapons' slots are set to null before
                            // any missing image is loaded.
                            switch (GameData.getWeapon(0)) {
                                case 0:
                                    GameScreen.actorImages[7] = null;
                                    GameScreen.actorImages[2] = null;
                                    GameScreen.actorImages[3] = null;
                                    if (GameScreen.actorImages[8] == null) {
                                        GameScreen.actorImages[8] = ImageLoader.loadImage("/m_s_image/Actor8.png");
                                    }
                                    break;
                                case 1:
                                    GameScreen.actorImages[7] = null;
                                    GameScreen.actorImages[8] = null;
                                    GameScreen.actorImages[1] = null;
                                    GameScreen.actorImages[3] = null;
                                    GameScreen.actorImages[GameData.getWeapon(0) + 1] = null;
                                    break;
                                case 2:
                                    GameScreen.actorImages[8] = null;
                                    GameScreen.actorImages[1] = null;
                                    GameScreen.actorImages[2] = null;
                                    GameScreen.actorImages[GameData.getWeapon(0) + 1] = null;
                                    if (GameScreen.actorImages[7] == null) {
                                        GameScreen.actorImages[7] = ImageLoader.loadImage("/m_s_image/Actor7.png");
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The path is built from weapon + 1, so weapon 2 loads
                            // /m_s_image/Actor3.png when that slot is empty.
                            if (GameScreen.actorImages[GameData.getWeapon(0) + 1] == null) {
                                GameScreen.actorImages[GameData.getWeapon(0) + 1] = ImageLoader.loadImage(
                                        "/m_s_image/Actor" + (GameData.getWeapon(0) + 1) + ".png");
                            }
                            // Every sprite sheet rebinds after the image set changes. The blackout
                            // and projectile freeze set by trySwitchWeapon are then lifted, and
                            // weaponSwitchTimer is restarted.
                            for (int n = 0; n < GameState.spriteSheets.length; n++) {
                                GameState.spriteSheets[n].bindImage();
                            }
                            enterIdle();
                            MapRenderer.blackedOut = false;
                            GameState.projectilesFrozen = false;
                            GameData.weaponSwitchTimer = GameData.weaponSwitchDelay;
                        }
                        break;
                    }
                    case 34: {
                        if (animDone) {
                            enterIdle();
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Keep the attached actor at the hero's position
                if (GameState.actors[1].flags[3]) {
                    // type is read again because handlers above may have called setType during
                    // this frame. The offsets are whole units shifted by 8: 11264 is 44 below the
                    // hero and 6144 is 24 below. The early break typeSwitch also skips the
                    // actors[3] sync.
                    if (type == 0) {
                        if (state == 19) {
                            GameState.actors[1].xFixed = xFixed;
                            GameState.actors[1].yFixed = yFixed + 11264;
                            break typeSwitch;
                        }
                        if (state == 20) {
                            GameState.actors[1].xFixed = xFixed;
                            GameState.actors[1].yFixed = yFixed + 6144;
                            break typeSwitch;
                        }
                    } else if (type == 1 && state == 19) {
                        // The first matching isNearEnd, checked from 6 down to 3, picks the offset
                        // above the hero: 3072, 7168, 8192 or 8960, which are 12, 28, 32 or 35
                        // whole units.
                        if (isNearEnd(6)) {
                            GameState.actors[1].xFixed = xFixed;
                            GameState.actors[1].yFixed = yFixed - 3072;
                            break typeSwitch;
                        }
                        if (isNearEnd(5)) {
                            GameState.actors[1].xFixed = xFixed;
                            GameState.actors[1].yFixed = yFixed - 7168;
                            break typeSwitch;
                        }
                        if (isNearEnd(4)) {
                            GameState.actors[1].xFixed = xFixed;
                            GameState.actors[1].yFixed = yFixed - 8192;
                            break typeSwitch;
                        }
                        if (isNearEnd(3)) {
                            GameState.actors[1].xFixed = xFixed;
                            GameState.actors[1].yFixed = yFixed - 8960;
                            break typeSwitch;
                        }
                    }
                    // In every other state, actors[1] sits exactly on the hero's position.
                    GameState.actors[1].xFixed = xFixed;
                    GameState.actors[1].yFixed = yFixed;
                }
                // actors[3] follows only when its ownerSlot matches this hero's, and it is placed
                // at the hero's top bound.
                if (GameState.actors[3].flags[3] && GameState.actors[3].ownerSlot == ownerSlot) {
                    GameState.actors[3].xFixed = xFixed;
                    GameState.actors[3].yFixed = yFixed + (bounds[1] << 8);
                }
                break;
            }
            // The combo for weapon 0. Standing fire enters at 0, walking fire at 5, air fire at 7
            // and the special at 10. fireQueued buffers presses during an animation, and
            // GameData.attackHit must be true at the animation's end to branch on. Both are
            // cleared at each stage change.
            case 1: {
                switch (state) {
                    case 0:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (GameScreen.isFirePressed(false)) {
                                    fireQueued = true;
                                }
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(2, 2);
                                }
                                if (animDone) {
                                    MenuWidget.shakeScreen(4, 6);
                                    // Each finished first swing spawns through spawnAt before
                                    // moving to state 1.
                                    spawnAt(ownerSlot, 4, 8, 1, flags[0], 65, 0);
                                    setState(1, true);
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                                if (!isInGroundRange()) {
                                    setType(0, 5);
                                }
                            }
                        }
                        break;
                    case 1:
                        System.out.println("ActorHero.Player1Attack()" + stateTick);
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (GameScreen.isFirePressed(false)) {
                                    fireQueued = true;
                                }
                                if (animDone) {
                                    // A hit plus a queued press continues to 2. A queued press
                                    // without a hit restarts at 0. Otherwise the hero returns to
                                    // idle.
                                    if (fireQueued && GameData.attackHit) {
                                        setState(2, true);
                                    } else if (fireQueued) {
                                        setState(0, true);
                                    } else {
                                        enterIdle();
                                    }
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                                // Losing the floor mid-combo drops the hero into falling state 5
                                // as type 0.
                                if (!isInGroundRange()) {
                                    setType(0, 5);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (animDone) {
                                    setState(3, true);
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(2, 2);
                                }
                                if (!isInGroundRange()) {
                                    setType(0, 5);
                                    grounded = true;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (GameScreen.isFirePressed(false)) {
                            fireQueued = true;
                        }
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(2, 2);
                        }
                        if (animDone) {
                            setState(4, true);
                        }
                        break;
                    // From 4, a queued hit goes to 5. From 5, a queued hit goes to 7, else 6,
                    // which ends in idle. 7 leads to 8, which waits for ground, then shakes,
                    // spawns and moves to 9.
                    case 4:
                        if (!trySpecialAttack()) {
                            if (GameScreen.isFirePressed(false)) {
                                fireQueued = true;
                            }
                            if (extentsTouchSolid()) {
                                MenuWidget.shakeScreen(4, 5);
                            }
                            if (animDone) {
                                if (fireQueued && GameData.attackHit) {
                                    setState(5, true);
                                } else {
                                    enterIdle();
                                }
                                fireQueued = false;
                                GameData.attackHit = false;
                            }
                        }
                        break;
                    case 5:
                        if (!trySpecialAttack()) {
                            if (extentsTouchSolid()) {
                                MenuWidget.shakeScreen(2, 2);
                            }
                            if (GameScreen.isFirePressed(false)) {
                                fireQueued = true;
                            }
                            if (animDone) {
                                if (fireQueued && GameData.attackHit) {
                                    setState(7, true);
                                } else {
                                    setState(6, true);
                                }
                            }
                        }
                        break;
                    case 6:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(2, 2);
                                }
                                if (GameScreen.isFirePressed(false)) {
                                    fireQueued = true;
                                }
                                if (animDone) {
                                    enterIdle();
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                            }
                        }
                        break;
                    case 7:
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(2, 2);
                        }
                        if (animDone) {
                            setState(8, true);
                            fireQueued = false;
                            GameData.attackHit = false;
                        }
                        break;
                    case 8:
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(2, 2);
                        }
                        if (isInGroundRange()) {
                            MenuWidget.shakeScreen(8, 8);
                            setState(9, true);
                            spawnAt(ownerSlot, 4, 8, 0, flags[0], 65, 0);
                            fireQueued = false;
                            GameData.attackHit = false;
                        }
                        break;
                    case 9:
                        if (!trySpecialAttack()) {
                            if (GameScreen.isFirePressed(false)) {
                                fireQueued = true;
                            }
                            if (!tryKey7Move()) {
                                if (GameScreen.isDownPressed(false)) {
                                    setType(0, 20);
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                } else {
                                    if (extentsTouchSolid()) {
                                        MenuWidget.shakeScreen(2, 2);
                                    }
                                    if (animDone) {
                                        // From state 9, a queued press restarts the combo at 0,
                                        // with no hit needed. Losing the floor drops to falling
                                        // state 5 with grounded set.
                                        if (fireQueued) {
                                            setState(0, true);
                                        } else {
                                            enterIdle();
                                        }
                                        fireQueued = false;
                                        GameData.attackHit = false;
                                    }
                                    if (!isInGroundRange()) {
                                        setType(0, 5);
                                        fireQueued = false;
                                        GameData.attackHit = false;
                                        grounded = true;
                                    }
                                }
                            }
                        }
                        break;
                    // The special starts at 10, set by trySpecialAttack, and its end lifts the
                    // blackout that call set. 11 and 12 allow turning, 11 to 14 advance on
                    // animation end, 15 jumps on up or spawns on landing, and 16 ends in idle.
                    case 10:
                        if (animDone) {
                            setState(11, true);
                            MapRenderer.blackedOut = false;
                        }
                        break;
                    case 11:
                    case 12:
                        if (GameScreen.isLeftPressed(false)) {
                            turn(true);
                        }
                        if (GameScreen.isRightPressed(false)) {
                            turn(false);
                        }
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(1, 2);
                        }
                        if (animDone) {
                            setState(state + 1, true);
                        }
                        break;
                    case 13:
                    case 14:
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(1, 2);
                        }
                        if (animDone) {
                            setState(state + 1, true);
                        }
                        break;
                    case 15:
                        if (GameScreen.isUpPressed(true)) {
                            setType(0, 6);
                            break;
                        }
                        if (isInGroundRange()) {
                            MenuWidget.shakeScreen(8, 8);
                            spawnAt(ownerSlot, 4, 8, 0, flags[0], 65, 0);
                            setState(16, true);
                        }
                        break;
                    case 16:
                        if (!tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else if (animDone) {
                                enterIdle();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // The combo for weapon 1. Standing fire enters at 0, walking fire at 7, air fire at 4
            // and the special at 10. Several stages move on with setType(2, n) rather than
            // setState.
            case 2: {
                switch (state) {
                    case 0:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (GameScreen.isFirePressed(false)) {
                                    fireQueued = true;
                                }
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(1, 1);
                                }
                                if (animDone) {
                                    // A hit plus a queued press leads to state 2, otherwise to 1,
                                    // which only waits to return to idle.
                                    if (fireQueued && GameData.attackHit) {
                                        setType(2, 2);
                                    } else {
                                        setType(2, 1);
                                    }
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else if (animDone) {
                                enterIdle();
                            }
                        }
                        break;
                    case 2:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (animDone) {
                                    setType(2, 3);
                                }
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(1, 1);
                                }
                                if (!isInGroundRange()) {
                                    setType(0, 5);
                                    grounded = true;
                                }
                            }
                        }
                        break;
                    case 3:
                        if (GameScreen.isFirePressed(false)) {
                            fireQueued = true;
                        }
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(1, 1);
                        }
                        if (animDone) {
                            if (fireQueued && GameData.attackHit) {
                                setType(2, 4);
                            } else {
                                // A miss at this airborne stage leaves the combo in falling state
                                // 5. A miss at stage 4 leaves it in state 8.
                                setType(0, 5);
                            }
                            fireQueued = false;
                            GameData.attackHit = false;
                        }
                        break;
                    case 4:
                        if (GameScreen.isFirePressed(false)) {
                            fireQueued = true;
                        }
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(4, 5);
                        }
                        if (animDone) {
                            if (fireQueued && GameData.attackHit) {
                                setType(2, 5);
                            } else {
                                setType(0, 8);
                            }
                            fireQueued = false;
                            GameData.attackHit = false;
                        }
                        break;
                    case 5:
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(1, 1);
                        }
                        if (isInGroundRange()) {
                            // Stage 5 waits for ground, then 6 can chain to 7 on a queued hit or
                            // fall away. 7 and 8 step through to 9, which ends in idle.
                            setType(2, 6);
                        }
                        break;
                    case 6:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(1, 1);
                                }
                                if (GameScreen.isFirePressed(false)) {
                                    fireQueued = true;
                                }
                                if (animDone) {
                                    if (fireQueued && GameData.attackHit) {
                                        setType(2, 7);
                                    } else {
                                        setType(0, 5);
                                    }
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                            }
                        }
                        break;
                    case 7:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(1, 1);
                                }
                                if (animDone) {
                                    setType(2, 8);
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                                if (!isInGroundRange()) {
                                    setType(0, 5);
                                    grounded = true;
                                }
                            }
                        }
                        break;
                    case 8:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else {
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(1, 1);
                                }
                                if (animDone) {
                                    setType(2, 9);
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                                if (!isInGroundRange()) {
                                    setType(0, 5);
                                    grounded = true;
                                }
                            }
                        }
                        break;
                    case 9:
                        if (!trySpecialAttack() && !tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                                fireQueued = false;
                                GameData.attackHit = false;
                            } else {
                                if (extentsTouchSolid()) {
                                    MenuWidget.shakeScreen(1, 1);
                                }
                                if (animDone) {
                                    enterIdle();
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                }
                                if (!isInGroundRange()) {
                                    setType(0, 5);
                                    fireQueued = false;
                                    GameData.attackHit = false;
                                    grounded = true;
                                }
                            }
                        }
                        break;
                    case 10:
                        if (animDone) {
                            setState(11, true);
                            MapRenderer.blackedOut = false;
                        }
                        break;
                    case 11:
                        // In state 11, turning follows the direction keys.
                        if (GameScreen.isLeftPressed(false)) {
                            turn(true);
                        }
                        if (GameScreen.isRightPressed(false)) {
                            turn(false);
                        } else if (!flags[0]) {
                            lastSpeed = 0;
                        }
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(1, 2);
                        }
                        if (animDone) {
                            setState(state + 1, true);
                        }
                        break;
                    case 12:
                    case 13:
                    case 14:
                        if (extentsTouchSolid()) {
                            MenuWidget.shakeScreen(1, 2);
                        }
                        if (animDone) {
                            setState(state + 1, true);
                        }
                        break;
                    case 15:
                        if (GameScreen.isUpPressed(true)) {
                            setType(0, 6);
                            break;
                        }
                        if (isInGroundRange()) {
                            setType(2, 16);
                        }
                        break;
                    case 16:
                        if (!tryKey7Move()) {
                            if (GameScreen.isDownPressed(false)) {
                                setType(0, 20);
                            } else if (animDone) {
                                // State 0 of type 0 is what enterIdle picks for weapon 1, whose
                                // combo this is.
                                setType(0, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            case 3:
                // Weapon 2's combo lives in updateWeapon3Attack.
                updateWeapon3Attack();
                break;
            case 12: {
                // riding the actor stored in GameData.mountSlot
                Actor mount = GameState.actors[GameData.mountSlot];
                // States 2 and 3 are the two mounted facings. 4 and 5 are turns leading to 3 and
                // 2, and 6 and 7 fire from 2 and 3. Dismounting with down needs mount.waveCleared
                // and queues story 2.
                switch (state) {
                    case 2:
                        if (GameScreen.isLeftPressed(true)) {
                            setState(4, true);
                            cameraLeadX = -cameraLeadX;
                            break;
                        }
                        if (GameScreen.isFirePressed(true)) {
                            setState(6, true);
                            break;
                        }
                        if (GameScreen.isDownPressed(true) && mount.waveCleared) {
                            mount.setState(1, true);
                            setFacing(false);
                            cameraLeadX = Math.abs(cameraLeadX);
                            enterIdle();
                            StoryScriptRunner.queueStory(2, true);
                        }
                        break;
                    case 3:
                        if (GameScreen.isRightPressed(true)) {
                            setState(5, true);
                            cameraLeadX = -cameraLeadX;
                            break;
                        }
                        if (GameScreen.isFirePressed(true)) {
                            setState(7, true);
                            break;
                        }
                        if (GameScreen.isDownPressed(true) && mount.waveCleared) {
                            mount.setState(0, true);
                            setFacing(true);
                            cameraLeadX = -Math.abs(cameraLeadX);
                            enterIdle();
                            GameScreen.setKeyPrompts(-1, -1);
                            StoryScriptRunner.queueStory(2, true);
                        }
                        break;
                    case 4:
                        if (animDone) {
                            setState(3, true);
                        }
                        break;
                    case 5:
                        if (animDone) {
                            setState(2, true);
                        }
                        break;
                    case 6:
                        MenuWidget.shakeScreen(1, 1);
                        // Fires one projectile on every frame spent in state 6 or 7: 4608 is 18
                        // whole units sideways and 768 is 3 units down. The left turn key can
                        // interrupt firing.
                        GameScreen.addProjectile(this, 1, xFixed - 4608, yFixed + 768, false, 0);
                        if (GameScreen.isLeftPressed(true)) {
                            setState(4, true);
                            cameraLeadX = -cameraLeadX;
                            break;
                        }
                        if (animDone) {
                            setState(2, true);
                        }
                        break;
                    case 7:
                        MenuWidget.shakeScreen(1, 1);
                        GameScreen.addProjectile(this, 1, xFixed + 4608, yFixed + 768, true, 0);
                        if (GameScreen.isRightPressed(true)) {
                            setState(5, true);
                            cameraLeadX = -cameraLeadX;
                            break;
                        }
                        if (animDone) {
                            setState(3, true);
                        }
                        break;
                    default:
                        break;
                }
                // While the mount's wave is cleared, the dismount prompt and story 1 are requested
                // every frame.
                if (mount.waveCleared) {
                    GameScreen.setKeyPrompts(3, -1);
                    StoryScriptRunner.queueStory(1, true);
                }
                // At 0 HP, the mount is released according to the facing state, the same way as a
                // manual dismount but without idling. The HP check that follows then moves the
                // hero to type 0 state 15.
                if (GameData.getCurrentHp(0) <= 0) {
                    switch (state) {
                        case 2:
                            mount.setState(1, true);
                            setFacing(false);
                            cameraLeadX = Math.abs(cameraLeadX);
                            GameScreen.setKeyPrompts(-1, -1);
                            break;
                        case 3:
                            mount.setState(0, true);
                            setFacing(true);
                            cameraLeadX = -Math.abs(cameraLeadX);
                            GameScreen.setKeyPrompts(-1, -1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            default:
                break;
        }

        // This runs on every frame that reaches here with HP at 0 or below, whatever the previous
        // type.
        if (GameData.getCurrentHp(0) <= 0) {
            setType(0, 15);
        }
        // GameScreen.busy is only cleared on this full-update path. All the early false returns
        // leave it untouched.
        GameScreen.busy = false;
        return true;
    }

    /**
     * Moves the hero by its velocity in tile-sized steps, resolving collisions.
     *
     * @param forceStep when true, move even if the velocity is zero
     * @return false if nothing was moved
     */
    final boolean moveStep(boolean forceStep) {
        // With zero velocity and no force, the hero does not move and the wall, ceiling and floor
        // fields keep last frame's values.
        if (!forceStep) {
            if (dx == 0)
                if (dy == 0)
                    return false;
        }

        // Splits the move so no sub-step covers a full tile. Example: with a tile width of 16, dx
        // = -9000 gives 9000/16 = 562, and 562 >> 8 = 2, so 3 steps.
        int steps = Math.max(Math.abs((dx / MapRenderer.tileWidth)) >> 8, Math.abs((dy / MapRenderer.tileHeight)) >> 8) + 1;

        // Integer division truncates, so up to steps-1 fixed units of the frame's velocity are
        // dropped. Example: dx 1000 over 3 steps moves 333 each, 999 in total.
        int iStepX = dx / steps;
        int iStepY = dy / steps;

        // -1 marks each side as not yet found. The collide calls below fill in whatever they meet.
        wallLeft = -1;
        wallRight = -1;
        ceilingTile = -1;
        floorTile = -1;

        for (int i = 0; i < steps; i++) {
            // X moves and is checked before Y in each sub-step. A wall hit zeroes only the
            // remaining x steps and leaves dx itself unchanged.
            xFixed += iStepX;
            if (dx != 0) {
                if (dx > 0) {
                    if (collideWall(1, false)) {
                        iStepX = 0;
                    }
                } else if (collideWall(-1, false)) {
                    iStepX = 0;
                }

            }
            yFixed += iStepY;
            if (dy != 0) {
                if (dy > 0) {
                    if (collideVertical(1, false)) {
                        iStepY = 0;
                    }
                } else if (collideVertical(-1, false)) {
                    iStepY = 0;
                }

            }
            // A floor snap stops further vertical sub-steps this frame.
            if (snapToFloor()) {
                iStepY = 0;
            }
        }

        // Any side not met during the move is probed with true as the second argument, so all four
        // fields are refreshed on every frame that moves.
        if (wallLeft == -1) {
            collideWall(-1, true);
        }
        if (wallRight == -1) {
            collideWall(1, true);
        }
        if (ceilingTile == -1) {
            collideVertical(-1, true);
        }
        if (floorTile == -1) {
            collideVertical(1, true);
        }

        return true;
    }

    /**
     * @return true if the hero touches something on any side
     */
    private boolean extentsTouchSolid() {
        // The probes short-circuit in the order left, right, above, below. Attack states use the
        // result only to trigger screen shakes.
        if (hasSolidBeside(-1, false)
                || hasSolidBeside(1, false)
                || hasSolidAboveBelow(-1, false)
                || hasSolidAboveBelow(1, false))
            return true;
        else
            return false;
    }

    /**
     * State machine of the third weapon's attack type.
     */
    private void updateWeapon3Attack() {
        // Weapon 2's combo. Standing fire enters at 0, walking fire at 2, fast walking at 3, air
        // fire at 7 and the special at 12. Each handler returns right after a state change, so
        // nothing else runs that frame.
        switch (state) {
            case 0:
                if (!trySpecialAttack() && !tryKey7Move()) {
                    if (GameScreen.isDownPressed(false)) {
                        setType(0, 20);
                        return;
                    }
                    if (GameScreen.isFirePressed(false)) {
                        fireQueued = true;
                    }
                    if (extentsTouchSolid()) {
                        MenuWidget.shakeScreen(1, 1);
                    }
                    if (animDone) {
                        // Stages 0, 1, 2, 4 and 6 continue only on a queued press plus a hit, and
                        // otherwise return to idle. Stages 3 and 5 always advance.
                        if (fireQueued && GameData.attackHit) {
                            setState(1, true);
                        } else {
                            enterIdle();
                        }
                        fireQueued = false;
                        GameData.attackHit = false;
                        return;
                    }
                }
                break;
            case 1:
                if (!trySpecialAttack() && !tryKey7Move()) {
                    if (GameScreen.isDownPressed(false)) {
                        setType(0, 20);
                        return;
                    }
                    if (GameScreen.isFirePressed(false)) {
                        fireQueued = true;
                    }
                    if (extentsTouchSolid()) {
                        MenuWidget.shakeScreen(1, 1);
                    }
                    if (animDone) {
                        if (fireQueued && GameData.attackHit) {
                            setState(2, true);
                        } else {
                            enterIdle();
                        }
                        fireQueued = false;
                        GameData.attackHit = false;
                        return;
                    }
                }
                break;
            case 2:
                if (!trySpecialAttack() && !tryKey7Move()) {
                    if (GameScreen.isDownPressed(false)) {
                        setType(0, 20);
                        return;
                    }
                    if (GameScreen.isFirePressed(false)) {
                        fireQueued = true;
                    }
                    if (extentsTouchSolid()) {
                        MenuWidget.shakeScreen(1, 1);
                    }
                    if (animDone) {
                        if (fireQueued && GameData.attackHit) {
                            setState(3, true);
                        } else {
                            enterIdle();
                        }
                        fireQueued = false;
                        GameData.attackHit = false;
                        return;
                    }
                }
                break;
            case 3:
                if (!trySpecialAttack() && !tryKey7Move()) {
                    if (GameScreen.isDownPressed(false)) {
                        setType(0, 20);
                        return;
                    }
                    if (GameScreen.isFirePressed(false)) {
                        fireQueued = true;
                    }
                    if (extentsTouchSolid()) {
                        MenuWidget.shakeScreen(1, 1);
                    }
                    if (animDone) {
                        setState(4, true);
                        fireQueued = false;
                        GameData.attackHit = false;
                        return;
                    }
                }
                break;
            case 4:
                if (!trySpecialAttack() && !tryKey7Move()) {
                    if (GameScreen.isDownPressed(false)) {
                        setType(0, 20);
                        return;
                    }
                    if (GameScreen.isFirePressed(false)) {
                        fireQueued = true;
                    }
                    if (extentsTouchSolid()) {
                        MenuWidget.shakeScreen(1, 1);
                    }
                    if (animDone) {
                        if (fireQueued && GameData.attackHit) {
                            setState(5, true);
                        } else {
                            enterIdle();
                        }
                        fireQueued = false;
                        GameData.attackHit = false;
                        return;
                    }
                }
                break;
            case 5:
                if (!trySpecialAttack() && !tryKey7Move()) {
                    if (GameScreen.isDownPressed(false)) {
                        setType(0, 20);
                        return;
                    }
                    if (GameScreen.isFirePressed(false)) {
                        fireQueued = true;
                    }
                    if (extentsTouchSolid()) {
                        MenuWidget.shakeScreen(1, 1);
                    }
                    if (animDone) {
                        setState(6, true);
                        fireQueued = false;
                        GameData.attackHit = false;
                        return;
                    }
                }
                break;
            case 6:
                if (GameScreen.isFirePressed(false)) {
                    fireQueued = true;
                }
                if (extentsTouchSolid()) {
                    MenuWidget.shakeScreen(1, 1);
                }
                if (animDone) {
                    if (fireQueued && GameData.attackHit) {
                        setState(7, true);
                    } else {
                        enterIdle();
                    }
                    fireQueued = false;
                    GameData.attackHit = false;
                    return;
                }
                break;
            case 7:
                // Stage 7 is airborne. Landing moves to 8 with grounded set, and down crouches
                // even in mid-air.
                if (GameScreen.isDownPressed(false)) {
                    setType(0, 20);
                    return;
                }
                if (extentsTouchSolid()) {
                    MenuWidget.shakeScreen(1, 1);
                }
                if (isInGroundRange()) {
                    setState(8, true);
                    grounded = true;
                    return;
                }
                break;
            case 8:
                if (!trySpecialAttack() && !tryKey7Move()) {
                    if (GameScreen.isDownPressed(false)) {
                        setType(0, 20);
                        return;
                    }
                    if (GameScreen.isFirePressed(false)) {
                        fireQueued = true;
                    }
                    if (extentsTouchSolid()) {
                        MenuWidget.shakeScreen(1, 1);
                    }
                    if (animDone) {
                        // From the final stage, a queued press restarts at 0 with no hit needed.
                        if (!fireQueued) {
                            enterIdle();
                        } else {
                            setState(0, true);
                        }
                        fireQueued = false;
                        GameData.attackHit = false;
                        return;
                    }
                }
                break;
            case 10:
                if (animDone) {
                    // Covers slots baseOffset+1 through baseOffset+poolSlotCount inclusive. Type-7
                    // actors there are deactivated and lose nearFoe before one new actor is
                    // spawned.
                    for (int i = StoryScriptRunner.baseOffset + 1; i < StoryScriptRunner.baseOffset + 1 + StoryScriptRunner.poolSlotCount; i++) {
                        if (GameState.actors[i].type == 7) {
                            GameState.actors[i].flags[3] = false;
                            GameState.actors[i].nearFoe = false;
                        }
                    }
                    spawnWithOffset(ownerSlot, StoryScriptRunner.baseOffset + 1, 7, 1, flags[0], 0, 0);
                    setState(11, true);
                    return;
                }
                break;
            case 11:
                // Incremented before the test, so the wait ends on the 31st frame. The pool is
                // then cleared again and the projectile freeze lifted.
                waitFrames++;
                if (waitFrames > 30) {
                    enterIdle();
                    for (int i = StoryScriptRunner.baseOffset + 1; i < StoryScriptRunner.baseOffset + 1 + StoryScriptRunner.poolSlotCount; i++) {
                        if (GameState.actors[i].type == 7) {
                            GameState.actors[i].flags[3] = false;
                            GameState.actors[i].nearFoe = false;
                        }
                    }
                    waitFrames = 0;
                    GameState.projectilesFrozen = false;
                }
                break;
            case 12:
                // State 12 is the special entry. trySpecialAttack set blackedOut and
                // projectilesFrozen, and the blackout is lifted here.
                if (animDone) {
                    MapRenderer.blackedOut = false;
                    setState(13, true);
                    return;
                }
                break;
            case 13:
                // While GameData.musicOn is set, each finished animation spawns one actor, up to
                // 6, at x offsets 50, 70, 90, 110, 130 and 150. The y offset is minus the hero's
                // screen y, (yFixed >> 8) - scrollY.
                if (animDone && GameData.musicOn) {
                    if (spawnCount < 6) {
                        spawnWithOffset(ownerSlot, StoryScriptRunner.baseOffset + 1, 7, 3, flags[0], 50 + spawnCount * 20,
                                -((yFixed >> 8) - GameState.scrollY));
                        spawnCount++;
                        return;
                    }
                    byte order = 0;
                    // order counts every pool slot, not only type-7 ones, so each type-7 actor
                    // gets its slot's position in the pool, starting at 0.
                    for (int i = StoryScriptRunner.baseOffset + 1; i < StoryScriptRunner.baseOffset + 1 + StoryScriptRunner.poolSlotCount; i++) {
                        if (GameState.actors[i].type == 7) {
                            GameState.actors[i].formationIndex = order;
                        }
                        order++;
                    }
                    spawnCount = 0;
                    // Clearing musicOn and spawnCount ends the sequence. The state itself stays
                    // 13.
                    GameData.musicOn = false;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Enters state 18 when key 7 is pressed.
     *
     * @return true if key 7 was pressed
     */
    private boolean tryKey7Move() {
        // Used as a guard in most ground and attack states. A true result means the rest of that
        // state's handling is skipped.
        if (GameScreen.isKey7Pressed(true)) {
            setType(0, 18);
            return true;
        }

        return false;
    }

    /**
     * Switches to the next equipped weapon when the switch key is pressed.
     */
    private void trySwitchWeapon() {
        // Cycles the weapon index 0, 1, 2 and wraps, skipping slots marked -1 in equippedSlots[0].
        // Example: at weapon 1 with slot 2 empty and slot 0 filled, weapon 0 is chosen. If the
        // cycle returns to the current weapon, the message is shown instead.
        if (GameScreen.isKey9Pressed(true)) {
            int weapon = GameData.getWeapon((0));
            do {
                if (++weapon >= 3) {
                    weapon = 0;
                }
            } while ((GameData.equippedSlots[0][weapon] == -1));
            if (weapon != (GameData.getWeapon((0)))) {
                // A switch costs 15 MP. It blacks out the map, freezes projectiles and plays state
                // 33, whose end loads the new images. Without enough MP, story 8 is queued, and
                // story 9 only if that call returns false.
                if (GameData.getCurrentMp(0) >= 15) {
                    GameData.spendMp((0), 15);
                    GameData.setWeapon((0), (byte) weapon);
                    GameState.projectilesFrozen = true;

                    MapRenderer.blackedOut = true;

                    setType(0, 33);
                    return;
                }
                if (!StoryScriptRunner.queueStory(8, true)) {
                    StoryScriptRunner.queueStory(9, false);
                }
            } else {
                GameScreen.addMessage("无武器可切换", 15333134);
            }
        }
    }

    /**
     * Starts the current weapon's attack when FIRE is pressed.
     *
     * @return true if an attack was started
     */
    private boolean tryAirAttack() {
        // Used only from jump and fall states. Each weapon enters its combo at an airborne stage:
        // (1,7), (2,4) or (3,7).
        if (GameScreen.isFirePressed(true)) {
            switch (GameData.getWeapon((0))) {
                case 0:
                    setType(1, 7);
                    break;
                case 1:
                    setType(2, 4);
                    break;
                case 2:
                    setType(3, 7);
                    break;
                default:
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * Starts the current weapon's special attack when enough mana is left.
     *
     * @return true if the special attack was started
     */
    private boolean trySpecialAttack() {
        // Costs 15 MP and blacks out the map. Weapon 2 also freezes projectiles, which weapon-3
        // state 11 later lifts. Too little MP queues story 8, falling back to 9, and returns
        // false.
        if (GameScreen.isKey0Pressed(true)) {
            if (GameData.getCurrentMp(0) >= 15) {
                GameData.spendMp((0), 15);

                switch (GameData.getWeapon((0))) {
                    case 0:
                        setType(1, 10);
                        break;
                    case 1:
                        setType(2, 10);
                        break;
                    case 2:
                        setType(3, 12);
                        GameState.projectilesFrozen = true;
                        break;
                    default:
                        break;
                }
                fireQueued = false;
                MapRenderer.blackedOut = true;
                return true;
            }
            if (!StoryScriptRunner.queueStory(8, true)) {
                StoryScriptRunner.queueStory(9, false);
            }
        }
        return false;
    }

    /**
     * isAgainstWall also shows the wall prompt and queues story 6 while the hero is in a jump
     * state, even when up is not pressed.
     */
    private boolean tryWallJump(int actionId) {
        if (isAgainstWall() && GameScreen.isUpPressed(true)) {
            setState(22, true);
            grounded = false;
            return true;
        }
        return false;
    }

    /**
     * Grabs a ledge tile in front of the hero.
     *
     * @return true if the hero grabbed a ledge
     */
    private boolean tryLedgeGrab(int wallSensorRange) {
        // Needs a wall of tile type 3 on the facing side, from moveStep's wallLeft or wallRight.
        // tx is the column just past the front edge and nearCol is one column back. Rows are
        // scanned downward from as many rows above the top as the body is tall. Example: with a
        // tile height of 16, top at 60 and bottom at 100 give ty 3, bottomRow 6, and a scan from
        // row 0.
        boolean grabbed = false;

        if ((((wallLeft == 3) || (!flags[0]))
                && ((wallRight == 3) || (flags[0])))) {

            int xOfs = flags[0] ? (bounds[0] - (MapRenderer.tileWidth - 1))
                    : (bounds[2] + (MapRenderer.tileWidth - 1));
            int tx = (((xFixed >> 8) + xOfs) / MapRenderer.tileWidth);
            int nearCol = (tx + (flags[0] ? 1 : -1));
            int bottomRow = (((yFixed >> 8) + bounds[3]) / MapRenderer.tileHeight);
            int ty = (((yFixed >> 8) + bounds[1]) / MapRenderer.tileHeight);
            int row = ty - (bottomRow - ty);
            while ((row <= bottomRow)) {
                // A type-3 tile in nearCol ends the scan without a grab.
                if ((MapRenderer.getTileType(nearCol, row) == 3)) {
                    break;
                }

                if ((MapRenderer.getTileType(tx, row) == 3)) {
                    // Only a tile row from the body's top row to one above its bottom counts. A
                    // higher or the bottom row ends the scan without a grab.
                    if (((row < bottomRow) && (row >= ty))) {
                        // `a - 1 << 8` parses as (a - 1) << 8. Facing left, the hero snaps to the
                        // tile's right edge. Facing right, it snaps one unit left of the tile's
                        // left edge, and y is set one unit above the row's top.
                        xFixed = (flags[0])
                                ? (((tx + 1) * MapRenderer.tileWidth) << 8)
                                : ((tx * MapRenderer.tileWidth) - 1 << 8);
                        yFixed = ((row * MapRenderer.tileHeight) - 1 << 8);
                        grabbed = true;
                    }
                    break;
                }

                row++;
            }
        }
        if (grabbed) {
            setType(0, 19);
            grounded = false;
            return true;
        }
        return false;
    }

    /**
     * Returns to the current weapon's idle state.
     */
    private void enterIdle() {
        // Also clears grounded and calls timerExpired(0), the same call the idle states make once
        // timerExpired(5000) has fired. Idle is state 25, 0 or 29 for weapons 0, 1 and 2.
        grounded = false;
        timerExpired(0);

        switch (GameData.getWeapon((0))) {
            case 0:
                setType(0, 25);
                break;
            case 1:
                setType(0, 0);
                break;
            case 2:
                setType(0, 29);
                break;
            default:
                break;
        }
    }

    /**
     * Enters the current weapon's walking state.
     */
    private void enterWalk() {
        // Walking is state 26, 1 or 30 for weapons 0, 1 and 2. Weapon values outside 0 to 2 leave
        // the state unchanged.
        switch (GameData.getWeapon((0))) {
            case 0:
                setType(0, 26);
                break;
            case 1:
                setType(0, 1);
                break;
            case 2:
                setType(0, 30);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the hero to face left (true) or right (false).
     */
    private void turn(boolean faceLeft) {
        // Nothing changes when the facing already matches. Otherwise velocity, acceleration and
        // camera lead are mirrored, and the bounds are refreshed for the new side.
        if (flags[0] == faceLeft) {
            return;
        }
        flags[0] = faceLeft;
        dx = -dx;
        ddx = -ddx;
        cameraLeadX = -cameraLeadX;

        refreshBounds(false);
    }

    /**
     * Handles input while the hero stands or walks.
     */
    private void handleGroundInput() {
        isAgainstWall();

        // Order matters: jump, special, fire attack, drop-through, crouch, then walking. The first
        // action taken returns, so a jump press beats a fire press on the same frame.
        if (tryJump(2)) {
            return;
        }

        if (trySpecialAttack()) {
            return;
        }

        if (GameScreen.isFirePressed(true)) {
            switch (GameData.getWeapon((0))) {
                case 0:
                    setType(1, 0);
                    break;
                case 1:
                    setType(2, 0);
                    break;
                case 2:
                    setType(3, 0);
                    break;
                default:
                    break;
            }
            fireQueued = false;
            return;
        }

        // Drop-through sets dropTimer (3, or 4 on tiles 7 and 8) and starts falling. isDoubleTap
        // is called only when down is newly pressed, so every such tap on these floors shifts the
        // stored tap times.
        if (floorTile == 4 || floorTile == 7 || floorTile == 8) {
            if (GameScreen.isDownPressed(true) && (isDoubleTap())) {
                dropTimer = 3;
                if (floorTile == 7 || floorTile == 8) {
                    dropTimer = 4;
                }

                setState(4, true);
                grounded = true;
                return;
            }
        }

        if (GameScreen.isDownPressed(false)) {
            setState(20, true);
            pauseTimer = 0;
            return;
        }

        // A key counts as released only if it is not pressed and its key-up flag is set, or the
        // hero is in state 1. Releasing the facing key zeroes lastSpeed. Both blocks run in turn,
        // so if both keys are held the right key wins because its turn comes last.
        if (!GameScreen.isLeftPressed(false) && (MainCanvas.leftKeyUp || state == 1)) {
            if (flags[0]) {
                lastSpeed = 0;
            }
        } else {
            enterWalk();
            lastSpeed = 0;
            turn(true);
        }
        if (!GameScreen.isRightPressed(false) && (MainCanvas.rightKeyUp || state == 1)) {
            if (!flags[0]) {
                lastSpeed = 0;
            }
        } else {
            enterWalk();
            lastSpeed = 0;
            turn(false);
        }

    }

    /**
     * @return true if this tap came within 300 ms of the previous one
     */
    private boolean isDoubleTap() {
        // Each call shifts the stored times. Example: taps at 1000 and 1250 ms give 250, so true.
        // A third tap at 1700 gives 450, so false.
        prevTapMillis = lastTapMillis;
        lastTapMillis = System.currentTimeMillis();
        return (lastTapMillis - prevTapMillis) <= 300L;
    }

    /**
     * Jumps into the given state on jump, up or down input.
     *
     * @return true if a jump was started
     */
    private boolean tryJump(int jumpState) {
        // Up jumps in place. Keys 1 and 3 first face left or right, then jump. Every jump clears
        // grounded.
        if (GameScreen.isUpPressed(true)) {
            grounded = false;
            setState(jumpState, true);
            return true;
        } else if (GameScreen.isKey1Pressed(true)) {
            grounded = false;
            turn(true);
            setState(jumpState, true);
            return true;
        } else if (GameScreen.isKey3Pressed(true)) {
            grounded = false;
            turn(false);
            setState(jumpState, true);
            return true;
        }

        // With no jump key, grounded zeroes horizontal speed. For jumpState 6, applyInputVelocity
        // may then restore it from the direction keys.
        if (grounded) {
            dx = 0;
        }
        if (jumpState == 6) {
            applyInputVelocity();
        }
        return false;
    }

    /**
     * Turns and steers the hero from the direction keys.
     */
    private void applyInputVelocity() {
        // Left takes precedence over right for turning. Only while grounded is dx set, to 1536 (6
        // whole units per frame) in the facing direction if that key is held, otherwise to 0.
        if (GameScreen.isLeftPressed(false)) {
            turn(true);
        } else if (GameScreen.isRightPressed(false)) {
            turn(false);
        }
        if (grounded) {
            dx = flags[0] ? (GameScreen.isLeftPressed(false) ? -1536 : 0) : (GameScreen.isRightPressed(false) ? 1536 : 0);
        }
    }

    /**
     * @return true if the hero stands against a wall it is facing
     */
    private boolean isAgainstWall() {
        // Returns false within 16 whole units of the left map edge or beyond the start of the last
        // tile column, so no wall is reported at the map's borders.
        if (((xFixed >> 8) < 16) || ((xFixed >> 8) > ((MapRenderer.mapWidth - 1) * MapRenderer.tileWidth))) {
            return false;
        }

        // && binds tighter than ||, so the test is (left wall and facing left) or (right wall and
        // facing right). The right wall is probed only when the left-side test fails.
        if (!(collideWall(-1, true) && flags[0] || collideWall(1, true) && !flags[0])) {
            return false;
        }

        // In the jump states 2 to 8, touching a wall shows prompt 1 and queues story 6 on every
        // call.
        switch (state) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                GameScreen.setKeyPrompts(1, -1);
                StoryScriptRunner.queueStory(6, true);
                break;
            }
            default:
                break;
        }

        return true;
    }
}
