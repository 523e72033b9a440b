/*
 * Sets a validity flag on each synced record: 0 when the record itself is invalid (its revision is
 * also reset to 0), 1 when it is valid, 2 when it is valid but a child is not. For options, option
 * types, photos, section types and vehicles, the new flag is compared with the flag already
 * stored. A 0-to-1 or 1-to-0 change is then pushed to related rows through McedDatabaseHelper with
 * from/to values 2→1 or 1→2. Vehicle and contract checks read photo and vehicle flags from the
 * database, so they reflect children only as already stored. The public batch methods cast each
 * element of a raw Set and collect the validated objects.
 */
package com.jaltenix.mc.ed.data.synchronization;

import android.content.Context;
import android.util.Log;

import com.jaltenix.mc.ed.data.McedDatabaseHelper;
import com.jaltenix.mc.ed.data.model.Contract;
import com.jaltenix.mc.ed.data.model.Office;
import com.jaltenix.mc.ed.data.model.Option;
import com.jaltenix.mc.ed.data.model.OptionType;
import com.jaltenix.mc.ed.data.model.Photo;
import com.jaltenix.mc.ed.data.model.SectionType;
import com.jaltenix.mc.ed.data.model.Vehicle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

    public class ValidationService {

        private Context context;
        private static final String TAG = "e";
        private McedDatabaseHelper database;

        public ValidationService(Context context) {
            database = McedDatabaseHelper.getInstance(context);
            this.context = context;
        }

        /**
         * Unlike the other validators, this one never compares with a stored flag or updates other
         * rows. An invalid contract gets flag 0 and its vehicle is not checked. A valid contract
         * whose vehicle is missing, or whose vehicle or photos are not at flag 1, ends with flag
         * 2.
         */
        private Contract validateContract(Contract contract) {
            boolean isValid = contract.isValid();
            if (!isValid) {
                contract.setRevision(0);
            }
            int newFlag = -1;
            if (isValid) {
                newFlag = 1;
            } else {
                Log.w("INVALID", "" + contract.getId());
                newFlag = 0;
            }
            contract.setFlagValid(newFlag);

            boolean areChildItemsValid = false;

            if (isValid) {
                areChildItemsValid = isVehicleValid(contract.getIdVehicle());
            }
            if (areChildItemsValid) {
                newFlag = 1;
            } else {
                if (newFlag == 1) {
                    Log.w("CHILD_INVALID -Contract", "" + contract.getId());
                    newFlag = 2;
                }
            }
            contract.setFlagValid(newFlag);
            return contract;
        }


        /**
         * Only sets the office's own flag; there is no stored-flag comparison and nothing else is
         * updated.
         */
        public static Object validateOffice(Office office) {
            boolean isValid = office.isValid();
            int newFlag = -1;
            if (isValid) {
                newFlag = 1;
            } else {
                newFlag = 0;
                office.setRevision(0);
            }
            office.setFlagValid(newFlag);
            return office;
        }

        private Option validateOption(Option option) {
            // The stored flag is read before this object changes. Going from 0 to 1 passes the
            // option's contract id, with 2→1, to setContractFlagValid; going from 1 to 0 passes
            // 1→2.
            int oldValid = database.getOptionFlagValid(option.getId());
            boolean isValid = option.isValid();
            int newFlag = -1;
            if (isValid) {
                newFlag = 1;
            } else {
                newFlag = 0;
                option.setRevision(0);
            }
            option.setFlagValid(newFlag);
            if (oldValid == 0 && newFlag == 1) {
                setOptionState(option.getIdContract(), 2, 1);
            } else if (oldValid == 1 && newFlag == 0 || oldValid == 1 && newFlag == 2) {
                Log.w(TAG, "" + "CHILD_INVALID - Option");
                setOptionState(option.getIdContract(), 1, 2);
            }
            return option;
        }


        private OptionType validateOptionType(OptionType optionType) {
            // Same transition rule as validateOption, but the option type's own id goes to
            // setOptionTypeFlagValid.
            int oldValid = database.getOptionTypeFlagValid(optionType.getId());
            boolean isValid = optionType.isValid();
            int newFlag = -1;
            if (isValid) {
                newFlag = 1;
            } else {
                newFlag = 0;
                optionType.setRevision(0);
            }
            optionType.setFlagValid(newFlag);
            if (oldValid == 0 && newFlag == 1) {
                setOptionTypeState(optionType.getId(), 2, 1);

            } else if (oldValid == 1 && newFlag == 0) {
                Log.w(TAG, "" + "CHILD_INVALID - OptionType");
                setOptionTypeState(optionType.getId(), 1, 2);
            }
            return optionType;
        }


        private boolean isOptionValid(int id) {
            boolean valid = false;
            OptionType optionType = database.getOptionType(id);
            // The option type must exist, or optionType is null and this throws. Only flag 1
            // counts; 2 is not valid.
            int flagValid = optionType.getFlagValid();
            if (flagValid == 1) {
                valid = true;
            }
            return valid;
        }

        private Photo validatePhoto(Photo photo) {
            // Transitions pass the photo's vehicle id to setVehicleFlagValid. Here the flag is set
            // on the photo only after that update.
            int oldValid = database.getPhotoFlagValid(photo.getId());
            boolean isValid = photo.isValid();
            int newFlag = -1;
            if (isValid) {
                newFlag = 1;
            } else {
                newFlag = 0;
                photo.setRevision(0);
            }
            if (oldValid == 0 && newFlag == 1) {
                setPhotoState(photo.getIdVehicle(),2,1);
            } else if (oldValid == 1 && newFlag == 0) {
                Log.w(TAG, "" + "CHILD_INVALID - Photo");
                setPhotoState(photo.getIdVehicle(),1,2);
            }
            photo.setFlagValid(newFlag);
            return photo;
        }


        // True when every photo of the vehicle is valid (also when it has none)
        private boolean arePhotosValid(int id) {
            // The loop stops at the first photo whose stored flag is not 1; for example, photos
            // flagged 1 and 2 give false. The order in which the HashSet is walked does not change
            // the result.
            Set<Photo> photos = new HashSet<>(database.getPhotosByVehicle(id));
            boolean areValid = true;
            for (Photo p : photos) {
                areValid = p.getFlagValid() == 1;
                if (!areValid) {
                    break;
                }
            }
            return areValid;
        }

        private SectionType validateSectionType(SectionType sectionType) {
            // Transitions pass the section type's id to database.setFlagValid through
            // ignoreFlagValid.
            int oldValid = database.getSectionTypeFlagValid(sectionType.getId());
            boolean isValid = sectionType.isValid();
            int newFlag = -1;
            if (isValid) {
                newFlag = 1;
            } else {
                newFlag = 0;
                sectionType.setRevision(0);
            }
            sectionType.setFlagValid(newFlag);
            if (oldValid == 0 && newFlag == 1) {
                ignoreFlagValid(sectionType.getId(),2,1);
            } else if (oldValid == 1 && newFlag == 0) {
                Log.w(TAG, "" + "CHILD_INVALID - SectionType");
                ignoreFlagValid(sectionType.getId(),1,2);
            }
            return sectionType;
        }


        private boolean isSectionValid(int id) {
            boolean valid = false;
            // Assumes the database returns a section type for this id; only flag 1 counts as
            // valid.
            SectionType sectionType = database.getSectionType(id);
            int flagValid = sectionType.getFlagValid();
            if (flagValid == 1) {
                valid = true;
            }
            return valid;
        }


        /**
         * Computes 0, 1 or 2 the same way as validateContract, but checks the vehicle's photos as
         * its children. Only changes away from or to a stored 1 reach this vehicle's contracts.
         * For example, stored 1, the vehicle valid and one photo flagged 0 give 2, and contracts
         * move from 1 to 2. A change from 2 back to 1 updates nothing.
         */
        private Vehicle validateVehicle(Vehicle vehicle) {
            boolean isValid = vehicle.isValid();
            int newFlag = -1;
            int oldValid = database.getVehicleFlagValid(vehicle.getId());
            if (isValid) {
                newFlag = 1;
            } else {
                newFlag = 0;
                vehicle.setRevision(0);
            }
            vehicle.setFlagValid(newFlag);
            boolean areChildItemsValid = false;

            if (isValid) {
                areChildItemsValid = arePhotosValid(vehicle.getId());
            }
            if (areChildItemsValid) {
                newFlag = 1;
            } else {
                if (newFlag == 1) {
                    newFlag = 2;
                }
            }
            vehicle.setFlagValid(newFlag);
            if (oldValid == 0 && newFlag == 1) {
                Log.w(TAG, "" + "CHILD_VALID - Photo / Vehicle");
                Log.w(TAG, "CHILD_VALID - oldValid = " + oldValid + "| vehicle id = " + vehicle.getId());

                setVehicleState(vehicle.getId(),2,1);
            } else if (oldValid == 1 && newFlag == 0 || oldValid == 1 && newFlag == 2) {
                Log.w(TAG, ""+"CHILD_INVALID - Photo / Vehicle");
                Log.w(TAG, "CHILD_INVALID - oldValid = " + oldValid + "| vehicle id = " + vehicle.getId());
                setVehicleState(vehicle.getId(),1,2);
            }
            return vehicle;
        }


        /**
         * True only when the vehicle exists, its stored flag is 1 and every one of its photos is
         * at 1.
         */
        private boolean isVehicleValid(int id) {
            boolean valid = false;
            Vehicle vehicle = Vehicle.findById(context, id);
            if (vehicle != null) {
                valid = vehicle.getFlagValid() == 1;
                if (valid) {
                    valid = arePhotosValid(id);
                }
            }
            return valid;
        }

    /**
     * The id here is the option's contract id, which is forwarded to setContractFlagValid.
     */
    private void setOptionState(int id, int flagValidFrom, int flagValidTo) {
        database.setContractFlagValid(id, flagValidFrom, flagValidTo);
    }

    private void setOptionTypeState(int id, int flagValidFrom, int flagValidTo) {
        database.setOptionTypeFlagValid(id, flagValidFrom, flagValidTo);
    }

    private void setPhotoState(int id, int flagValidFrom, int flagValidTo) {
        database.setVehicleFlagValid(id, flagValidFrom, flagValidTo);
    }

    /**
     * Forwards the section type's transition to the helper's generic setFlagValid.
     */
    private void ignoreFlagValid(int id, int flagValidFrom, int flagValidTo) {
        database.setFlagValid(id, flagValidFrom, flagValidTo);
    }
    private void setVehicleState(int id, int flagValidFrom, int flagValidTo){
            database.setContractFlagValidByVehicle(id, flagValidFrom, flagValidTo);
        }


        /**
         * Each element must be a Contract, or the cast throws ClassCastException. The list follows
         * the set's iteration order.
         */
        public List<Contract> validateContracts(Set children) {
            List<Contract> contractList = new ArrayList<Contract>();
            for (Object child : children) {
                final Contract contract = (Contract) child;
                contractList.add(validateContract(contract));
            }
            return contractList;
        }

        /**
         * Offices are updated in place, and the same set is returned.
         */
        public Set validateOffices(Set children) {
            for(Object child : children){
                final Office office = (Office) child;
                validateOffice(office);
            }
            return children;
        }

        public List<OptionType> validateOptionTypes(Set children) {
            List<OptionType> optionTypeList = new ArrayList<>();
            for (Object child : children) {
                final OptionType optionType = (OptionType) child;
                optionTypeList.add(validateOptionType(optionType));
            }
            return optionTypeList;
        }

        public List<Option> validateOptions(Set children) {
            List<Option> optionList = new ArrayList<>();
            for(Object child : children){
                final Option option = (Option) child;
                optionList.add(validateOption(option));
            }
            return optionList;
        }

        public List<Photo> validatePhotos(Set children) {
            List<Photo> photoList = new ArrayList<>();
            for(Object child : children){
                final Photo photo = (Photo) child;
                photoList.add(validatePhoto(photo));
            }
            return photoList;
        }

        public List<SectionType> validateSectionTypes(Set children) {
            List<SectionType> sectionTypeList = new ArrayList<>();
            for (Object child : children) {
                final SectionType sectionType = (SectionType) child;
                sectionTypeList.add(validateSectionType(sectionType));
            }
            return sectionTypeList;
        }

        public List<Vehicle> validateVehicles(Set children) {
            List<Vehicle> vehicleList = new ArrayList<>();
            for (Object child : children) {
                final Vehicle vehicle = (Vehicle) child;
                vehicleList.add(validateVehicle(vehicle));
            }
            return vehicleList;
        }

    }
